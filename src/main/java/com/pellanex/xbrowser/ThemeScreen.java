/*
 * Builds the theme color screen from a preview transition, two palette pickers of four colors each
 * and three sliders for the red, green and blue parts of the current theme value. onShow adds the
 * widgets in a fixed order: preview, first picker, the three sliders, then the second picker.
 * handleKey steps a selection index across them, and selectTube deactivates the old widget and
 * activates the new one. The back key hides the controls and plays the preview in reverse, while
 * onHide drops every image and widget and asks XBrowser to release the previous screen.
 */
package com.pellanex.xbrowser;

import unnamed.AppManager;
import unnamed.AppScreen;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.SoftKeyBar;
import unnamed.Widget;

public final class ThemeScreen extends AppScreen {
   private Image palette1 = Image.load("/settings/theme_color/palette1.png");
   private Image palette2 = Image.load("/settings/theme_color/palette2.png");
   private Image paletteSelector = Image.load("/settings/theme_color/palette_selector.png");
   private Image palette1Label = Image.load("/settings/theme_color/palette1_label.png");
   private Image palette2Label = Image.load("/settings/theme_color/palette2_label.png");
   private Image tube;
   private Image tubeBottom;
   private Image redTube;
   private Image redTubeTop;
   private Image greenTube;
   private Image greenTubeTop;
   private Image blueTube;
   private Image blueTubeTop;
   private Image bgMask1;
   private Image bgMask2;
   /**
    * Four colors each, handed to the matching PalettePicker.
    */
   private static final int[] palette1Colors = new int[]{15867442, 16734770, 16750080, 9226275};
   private static final int[] palette2Colors = new int[]{702935, 2456026, 11822290, 16734880};
   private TransitionItem preview;
   private PalettePicker palette2Picker;
   private PalettePicker palette1Picker;
   private ColorChannelSlider[] tubes;
   /**
    * -1 means nothing is selected; otherwise the value runs from 0 to 4, where 0 is the first
    * picker, 1 to 3 are the sliders and 4 is the second picker.
    */
   private int selectedIndex;

   public ThemeScreen(Image startImage, Image endImage) {
      super(30);
      this.tube = Image.load("/settings/theme_color/tube.png");
      this.tubeBottom = Image.load("/settings/theme_color/tube_bottom.png");
      this.redTube = Image.load("/settings/theme_color/red_tube.png");
      this.redTubeTop = Image.load("/settings/theme_color/red_tube_top.png");
      this.greenTube = Image.load("/settings/theme_color/green_tube.png");
      this.greenTubeTop = Image.load("/settings/theme_color/green_tube_top.png");
      this.blueTube = Image.load("/settings/theme_color/blue_tube.png");
      this.blueTubeTop = Image.load("/settings/theme_color/blue_tube_top.png");
      this.bgMask1 = Image.load("/settings/theme_color/bg_mask1.png.xmg");
      this.bgMask2 = Image.load("/settings/theme_color/bg_mask2.png.xmg");
      // Key input is off from construction, and this class only ever switches it off, never back
      // on.
      super.setInputEnabled(false);
      // Stretch the mask to the full screen width when it is narrower
      if(this.bgMask1.getWidth() < AppManager.getWidth()) {
         this.bgMask1 = (new Image(this.bgMask1)).resize(AppManager.getWidth(), this.bgMask1.getHeight()).build();
      }

      this.preview = new TransitionItem(this, startImage, endImage, null);
      this.palette1Picker = new PalettePicker(this, this.palette1, this.paletteSelector, this.palette1Label, palette1Colors, null);
      this.palette2Picker = new PalettePicker(this, this.palette2, this.paletteSelector, this.palette2Label, palette2Colors, null);
      // Indexes 0, 1 and 2 hold red, green and blue, matching the shift order used in onShow.
      this.tubes = new ColorChannelSlider[3];
      this.tubes[0] = new ColorChannelSlider(this, this.redTube, this.redTubeTop, null);
      this.tubes[1] = new ColorChannelSlider(this, this.greenTube, this.greenTubeTop, null);
      this.tubes[2] = new ColorChannelSlider(this, this.blueTube, this.blueTubeTop, null);
   }

   public final void onShow() {
      this.setBackground(Image.load("/theme/bg2.png"), 4098);
      // Passing false plays the preview forward, and handleKey passes true on back to reverse it.
      TransitionItem.startTransition(this.preview, false);
      this.addWidget(this.preview);
      // Both pickers start inactive and hidden, and the sliders below are hidden too.
      PalettePicker.setActive(this.palette1Picker, false, false);
      PalettePicker.setActive(this.palette2Picker, false, false);
      this.palette1Picker.setVisible(false);
      this.palette2Picker.setVisible(false);
      this.palette1Picker.x = 4;
      this.palette1Picker.y = 54;
      // Mirrors the first picker, placing it 4 pixels from the right edge instead of the left.
      this.palette2Picker.x = AppManager.getWidth() - 4 - this.palette2Picker.getWidth();
      this.palette2Picker.y = 54;
      // The order of the add calls fixes the widget indexes: preview 0, first picker 1, sliders 2
      // to 4 and second picker 5. selectTube relies on this order.
      this.addWidget((Widget)this.palette1Picker);

      for(int channel = 0; channel < 3; ++channel) {
         // The sliders sit 64 pixels apart, at x values of 37, 101 and 165.
         this.tubes[channel].x = 37 + (channel << 6);
         this.tubes[channel].y = 185;
         // Red, green and blue components, highest byte first
         ColorChannelSlider.setValue(this.tubes[channel], BrowserTheme.themeIndex >> 8 * (2 - channel) & 255);
         this.tubes[channel].setVisible(false);
         this.addWidget((Widget)this.tubes[channel]);
      }

      this.addWidget((Widget)this.palette2Picker);
      // Nothing is selected until the first move; action 5 from -1 selects index 0.
      this.selectedIndex = -1;
      BrowserTheme.appState.setButtons(this, null, SoftKeyBar.closeIcon);
   }

   /**
    * Drops every image and widget reference, then has XBrowser clear its record of the previous
    * screen and run garbage collection.
    */
   public final void onHide() {
      this.palette1 = null;
      this.palette2 = null;
      this.paletteSelector = null;
      this.palette1Label = null;
      this.palette2Label = null;
      this.tube = null;
      this.tubeBottom = null;
      this.redTube = null;
      this.redTubeTop = null;
      this.greenTube = null;
      this.greenTubeTop = null;
      this.blueTube = null;
      this.blueTubeTop = null;
      this.bgMask1 = null;
      this.bgMask2 = null;
      this.preview = null;
      this.palette1Picker = null;
      this.palette2Picker = null;
      this.tubes[0] = null;
      this.tubes[1] = null;
      this.tubes[2] = null;
      XBrowser.self.CleanupPrevScreen();
   }

   /**
    * Back hides all the controls and reverses the preview. Action 2 steps the selection down and
    * stops at 0, and action 5 steps it up and stops at 4.
    */
   public final void handleKey(int key) {
      int action = KeyCodes.getGameAction(key);
      if(key == KeyCodes.backKey) {
         ThemeScreen screen = this;
         this.setInputEnabled(false);
         BrowserTheme.appState.close();
         screen.palette1Picker.setVisible(false);
         screen.palette2Picker.setVisible(false);

         for(int channel = 0; channel < 3; ++channel) {
            screen.tubes[channel].setVisible(false);
         }

         TransitionItem.startTransition(screen.preview, true);
      } else if(action == 2) {
         if(this.selectedIndex > 0) {
            this.selectTube(this.selectedIndex - 1);
         }
      } else if(action == 5 && this.selectedIndex < 4) {
         this.selectTube(this.selectedIndex + 1);
      }

   }

   // Widget 0 is the preview, so selection index n maps to widget n + 1
   private void selectTube(int index) {
      int previous;
      // Skipped on the first selection, while previous is -1; otherwise the old widget is
      // deactivated or slid back before the new one changes.
      if((previous = this.selectedIndex) >= 0) {
         Widget oldWidget;
         if((oldWidget = this.getWidget(previous + 1)) instanceof PalettePicker) {
            PalettePicker.setActive((PalettePicker)oldWidget, false, true);
         } else if(oldWidget instanceof ColorChannelSlider) {
            ColorChannelSlider.slideTo((ColorChannelSlider)oldWidget, false);
         }
      }

      this.selectedIndex = index;
      Widget newWidget;
      // Pickers are switched with setActive and sliders with slideTo; other widgets, such as the
      // preview, get neither.
      if((newWidget = this.getWidget(index + 1)) instanceof PalettePicker) {
         PalettePicker.setActive((PalettePicker)newWidget, true, true);
      } else if(newWidget instanceof ColorChannelSlider) {
         ColorChannelSlider.slideTo((ColorChannelSlider)newWidget, true);
      }

   }

   /**
    * Static accessors that give package code the screen's private images and widgets.
    */
   static TransitionItem getPreview(ThemeScreen screen) {
      return screen.preview;
   }

   static ColorChannelSlider[] getTubes(ThemeScreen screen) {
      return screen.tubes;
   }

   static Image getTube(ThemeScreen screen) {
      return screen.tube;
   }

   static Image getBgMask2(ThemeScreen screen) {
      return screen.bgMask2;
   }

   static Image getTubeBottom(ThemeScreen screen) {
      return screen.tubeBottom;
   }

   static PalettePicker getPalette1Picker(ThemeScreen screen) {
      return screen.palette1Picker;
   }

   static PalettePicker getPalette2Picker(ThemeScreen screen) {
      return screen.palette2Picker;
   }

   // Always selects index 1; the argument is not used
   static int resetSelection(ThemeScreen screen, int index) {
      // Sets the index directly without calling selectTube, so no widget is activated or
      // deactivated; index 1 maps to widget 2, the red slider.
      screen.selectedIndex = 1;
      return 1;
   }

   static Image getBgMask1(ThemeScreen screen) {
      return screen.bgMask1;
   }
}
