package unnamed;

/**
 * A widget showing a straight carousel of small text labels or icons.
 * It supports scrolling in both directions. An event is sent when the
 * animated scroll completes.
 *
 * <p>When a label or icon is placed in the selected slot, it is said to
 * have focus.</p>
 */
public final class ItemCarousel extends Widget  {
   
   private static final int ORIENTATION_HORIZONTAL = 0;
   
   private int        orientation;
   private int        itemSize;
   private Font       font;
   private boolean    showArrows;
   private ObjectList items;
   
   private int        backColor;
   // the colour as given to setBackground, before any dimming
   private int        backRgb;
   private byte       alpha;
   private Image      arrowImage;
   private int        centerOffset;
   
   private int        textColor;
    
   private int        focusIndex;
   private int        selectedIndex;
   
   private int        scrollState;
   private int        scrollPos;
   private int        scrollStep;


   /**
    * Constructs a new instance of an item carousel. Only the font is taken
    * from the arguments; position, size, orientation, item size and arrows
    * get fixed values.
    * @param lm layer of the widget
    * @param x x of top left corner of the carousel area in parent
    * @param y y of top left corner of the carousel area in parent
    * @param w width of the widget
    * @param h height of the widget
    * @param orientation horizontal or vertical carousel type
    * @param itemSize square size of each item
    * @param font font used for labels
    * @param showArrows whether arrows are drawn at the edges
    */
   public ItemCarousel(
       int lm, int x, int y,
       int w, int h,
       int orientation, int itemSize,
       Font font,
       boolean showArrows) {
      // Only font is passed on; the carousel is built horizontal, 20 by 20, with item size 15, no
      // arrows and a black background at alpha 80.
      this(1, 0, 0, 20, 20,
    		  0, 15,
    		  font, false, 0, (byte) 80);
   }

   /**
    * Constructs a new instance of an item carousel.
    * @param lm layer of the widget
    * @param x x of top left corner of the carousel area in parent
    * @param y y of top left corner of the carousel area in parent
    * @param w total width of the widget
    * @param h total height of the widget
    * @param orientation horizontal or vertical carousel type
    * @param itemSize square size of each item
    * @param font font used for labels
    * @param showArrows whether arrows are drawn at the edges
    * @param backRgb not used, the background starts black
    * @param backAlpha not used, the background starts at alpha 80
    */
   private ItemCarousel(int lm, int x, int y, int w, int h,
		   int orientation, int itemSize, Font font, boolean showArrows,
		   int backRgb, byte backAlpha) {
      super(lm, x, y, w, h);
      this.orientation      = orientation;
      this.itemSize = itemSize;
      this.font = font;
      this.showArrows = showArrows;
      this.textColor = 0xFFFFFF;
      // Must follow the assignments above, because setBackground reads showArrows, orientation and
      // itemSize to derive centerOffset.
      setBackground(0, (byte) 80);
      items = new ObjectList();
      selectedIndex = -1;
      focusIndex = -1;
      scrollState = 0;


      // Puts item 0 at the start of the center slot, so this must come after setBackground has set
      // centerOffset.
      scrollPos = centerOffset;
      // Pixels moved per frame when arrows are shown; without arrows each frame moves a whole
      // itemSize.
      scrollStep = 6;
   }

   
   /**
    * Called when the size of the widget is changed.
    */
   public void setSize(int width, int height) {
      super.setSize(width, height);
      // Re-derives centerOffset, and the arrow image when arrows are on, from the new size.
      setBackground(backRgb, alpha);
   }

   
   /**
    * Called when animation timer is activated.
    */
   protected boolean animate() {
      // scrollState is -1 while scrolling backward, 1 while scrolling forward and 0 when idle;
      // true is returned on every frame of a scroll.
      if (scrollState == -1) { // scrolling back

         scrollPos += showArrows? scrollStep
                                : itemSize;
         
         // is scrolling done?
         if (scrollPos + selectedIndex * itemSize >= centerOffset) {
            // Snaps to the exact resting place so overshoot from the last step is dropped and the
            // selected item starts at centerOffset.
            scrollPos = centerOffset - selectedIndex * itemSize;
            scrollState = 0;
            focusIndex = selectedIndex;
            if (listener != null) {
               listener.onEvent(this, 260,
                          null, focusIndex);
            } 
         } else {
        	 int offset = centerOffset - scrollPos;
            // Rounds up: with itemSize 15, an offset of 20 gives focus 2 and an offset of 30 also
            // gives 2.
            focusIndex = offset / itemSize + (offset % itemSize == 0? 0 : 1);
         }
         return true;
         
      } else if (scrollState == 1) { // scrolling forward
         scrollPos -= showArrows? scrollStep
                                : itemSize;
         
         // is scrolling done?
         if (scrollPos + selectedIndex * itemSize + itemSize - 1 <= 
             centerOffset + itemSize - 1) {
            // The itemSize - 1 terms cancel, so this is the same rest position as the backward
            // case: centerOffset - selectedIndex * itemSize.
            scrollPos = centerOffset + itemSize - 1 -
             (selectedIndex * itemSize + itemSize - 1);
            scrollState = 0;
            focusIndex = selectedIndex;
            if (listener != null) {
               listener.onEvent(this, 260,
                          null, focusIndex);
            } 
         } else {
            // Rounds down, unlike the backward case: with itemSize 15, an offset of 20 gives focus
            // 1.
            focusIndex = (centerOffset - scrollPos) / itemSize;
         }
         return true;
      }
      
      return false;
   }
   
   
   /**
    * Called to paint all the items in the carousel.
    */
   protected void paint(Graphics g) {
      
      if (!showArrows) {
         
         if (orientation == ORIENTATION_HORIZONTAL) {
            
            // draw edges with background color
            g.setColor(backColor);
            // Each edge strip is centerOffset wide and uses the dimmed color precomputed by
            // setBackground.
            g.fillRect(0, 0, centerOffset, height);
            g.fillRect(width - centerOffset, 0, centerOffset, height);
            
         } else { // vertical
            // draw edges with background color
            g.setColor(backColor);
            g.fillRect(0, 0, width, centerOffset);
            g.fillRect(0, height - centerOffset, width, centerOffset);
         }
      }

      Object item;
      for (int i = 0; i < items.size(); i++) {
         // An item spans scrollPos + itemPos to scrollPos + itemPos + itemSize - 1 and is drawn
         // only when that span reaches into 0..width (or 0..height).
         int itemPos = i * itemSize;
         
         if (orientation == ORIENTATION_HORIZONTAL) {
        	 // X, width
			if (scrollPos + itemPos + itemSize - 1 >= 0
					&& scrollPos + itemPos <= width) {
				// Only redraw items if they are on display
				if (!((item = items.get(i)) instanceof String)) {
					// Every non-String item is cast to Image, so items may hold only strings and
					// images.
					Image image = (Image) item;
					image.draw(g, scrollPos + itemPos + itemSize / 2, height / 2,
							3);
				} else {
					String label = (String) item;
					g.setColor(textColor);
					font.drawString(g, label,
							scrollPos + itemPos + itemSize / 2, (height - font.getHeight()) / 2,
							17);
				}
			}
         } else { // vertical
 			if (scrollPos + itemPos + itemSize - 1 >= 0
					&& scrollPos + itemPos <= height) {
 				if (!((item = items.get(i)) instanceof String)) {
					Image image = (Image) item;
					image.draw(g, width / 2, scrollPos + itemPos + itemSize
							/ 2, 3);
				} else {
					String label = (String) item;
					g.setColor(textColor);
					font.drawString(g, label,
							width / 2,
							scrollPos + itemPos + (itemSize - font.getHeight()) / 2,
							17);
				}
			}
         }
      }
      
      if (showArrows) {
    	  if (orientation == ORIENTATION_HORIZONTAL) {	
    		  arrowImage.draw(g, 0, 0, 20);	
    		  arrowImage.draw(g, width, 0, 24);
    	  } else {
    		  arrowImage.draw(g, 0, 0, 20);	
    		  arrowImage.draw(g, 0, height, 36);
    	  }
      }
   
   }

   
   /**
    * Sets the background color of the widget to be used when an image
    * is requested. This is used for painting edges of the carousel with
    * the background color of it's parent.
    * @param rgb The RGB value (0x00RRGGBB)
    * @param alpha integer value from 0-100 defining transparency
    */
   public void setBackground(int rgb, byte alpha) {
      // alpha is a percentage; values outside 0..100 are rejected before any field changes.
      if (alpha < 0 || alpha > 100) throw CachedExceptions.illegalArgument;
      backColor = backRgb = rgb;
      this.alpha = alpha;
      if (showArrows) {
         if (arrowImage != null) {
            // The old image is dropped and collected before its replacement is allocated below.
            arrowImage = null;
            System.gc();
         }
      } else { // don't show arrows, pre-compute rgb of background
         // Scales each channel by alpha/100 toward black: 0xFF8000 at alpha 80 gives 0xCC6600 (255
         // * 80 / 100 = 204, 128 * 80 / 100 = 102).
         backColor = (((rgb >> 16) & 0xFF) * alpha/100 << 16)     
                  | (((rgb >> 8) & 0xFF) * alpha/100 << 8)  
                  | ((rgb & 0xFF) * alpha/100);
      }

      if (orientation == ORIENTATION_HORIZONTAL) {
    	  if (showArrows) {
    		  arrowImage = ImageUtil.createBufferedImage((width - itemSize) / 2, height, rgb, alpha);
    	  }
    	  // Start of the center slot: width 240 and itemSize 40 give 100, leaving 100 pixels on
    	  // each side.
    	  centerOffset = (width - itemSize) / 2;
      } else {
    	  if (showArrows) {
    		  arrowImage = ImageUtil.createBufferedImage(width, (height - itemSize) / 2, rgb, alpha);
    	  }
    	  centerOffset = (height - itemSize) / 2;
      }

   }
   
   
   /**
    * Sets the text color of the widget
    * @param color The RGB integer value (0x00RRGGBB)
    */
   public void setTextColor(int color) {
      textColor = color;
   }
   

   /**
    * Adds a label into a carousel. This method can be called only when
    * the carousel is not scrolling. The first item becomes selected and
    * focused again.
    * @param label The label to be added
    */
   public void addItem(String label) {
      // Allowed only when idle, since the lines below reset the scroll position.
      if (scrollState != 0) throw CachedExceptions.illegalState;
      if (label == null) throw CachedExceptions.illegalArgument;
      items.add(label);
      // Every add returns the carousel to the first item, even if another one was selected.
      selectedIndex = 0;
      focusIndex = 0;
      scrollPos = centerOffset;
   }
   
   
   /**
    * Returns the currently highlighted element
    * @return location of the item in the list of items, -1 if there is no item
    */
   public int getFocusIndex() {
      return focusIndex;
   }


   /**
    * Returns the item that is currently focused inside a carousel
    * @return item currently focused
    */
   public Object getFocusedItem() {
      // focusIndex is -1 only until the first item is added.
      return focusIndex == -1? null : items.get(focusIndex);
   }
   
   
   /**
    * Starts the animation of the carousel moving items from the left
    */
   public synchronized void scrollBackward() {
      // When reversing mid-scroll, the focused item becomes the target, so the carousel turns
      // around and settles on it.
      if (scrollState == 1) {
         selectedIndex = focusIndex;
      } else {
         // At the first item nothing moves.
         if (--selectedIndex < 0) {
            selectedIndex = 0;
            return;
         }
      }
      
      scrollState = -1;
   }
   
   
   /**
    * Starts the animation of the carousel moving items from the right
    */
   public synchronized void scrollForward() {
      if (scrollState == -1) {
         selectedIndex = focusIndex;
      } else {
         // At the last item nothing moves.
         if (++selectedIndex > items.size()-1) {
            selectedIndex = items.size()-1;
            return;
         }
      }

      scrollState = 1;
   }
}
