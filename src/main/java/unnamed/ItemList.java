/*
 * Lays out child widgets in one row or column, keeps one selected index and scrolls the widgets so
 * the selected one sits inside the configured margins. add and insert place each widget spacing
 * past its predecessor and grow contentSize. setSelectedIndex, remove and insert start a
 * Transition. On each frame, animate moves the widgets by the change in the transition's X since
 * the previous frame (effectOffset), but only widgets from stopIndex onward. A stopIndex of -1
 * moves every widget and updates scrollPos; a non-negative one shifts only the widgets after an
 * inserted or removed slot.
 */
package unnamed;

public final class ItemList extends Container
{
	private boolean horizontal;
	private boolean loop;
	private int alignment;
	private int spacing;
	private int innerStart;
	private int innerEnd;
	private int outerStart;
	private int outerEnd;
	private int selectedIndex;
	
	private Transition scrollEffect;
	private int stopIndex;
	private int effectOffset;
	/**
	 * Main-axis length of all widgets plus the spacing between them, without the outer margins.
	 */
	private int contentSize;
	/**
	 * Grows as the whole list moves toward its start; only whole-list scrolls change it.
	 */
	private int scrollPos;
	private boolean animated;

	public ItemList(int x, int y, int width, int height, boolean horizontal, boolean loop, int alignment)
	{
		super(1, x, y, width, height);
		this.horizontal = horizontal;
		this.loop = loop;
		this.alignment = alignment;
		// -1 means nothing is selected; a stopIndex of -1 lets animate move every widget.
		selectedIndex = -1;
		stopIndex = -1;
		animated = true;
	}
	
	/**
	 * Only stores the values and zeroes contentSize and scrollPos; widgets already added keep
	 * their positions, so call it before add for the margins to take effect.
	 */
	public final void setMargins(int spacing, int innerStart, int innerEnd, int outerStart, int outerEnd)
	{
		this.spacing = spacing;
		this.innerStart = innerStart;
		this.innerEnd = innerEnd;
		this.outerStart = outerStart;
		this.outerEnd = outerEnd;
		contentSize = 0;
		scrollPos = 0;
	}
	
	public final void setWrap(boolean loop)
	{
		this.loop = loop;
	}

	public final void setAnimated(boolean animated)
	{
		this.animated = animated;
	}

	public final void add(Widget item)
	{
		if(horizontal)
		{
			// Cross-axis position: 16 puts the widget at the top edge, 32 at the bottom, anything
			// else centers it.
			if(alignment == 16)
				item.y = 0;
			else if(alignment == 32)
				item.y = height-item.getHeight();
			else
				item.y = (height-item.getHeight())/2;
			
			// The first widget starts at outerStart, and each later one starts spacing past the
			// current end of the last widget, so any scroll already applied carries over. E.g.
			// outerStart 4, a first widget 50 wide at x 4 and spacing 2 put the next one at x 56.
			if(items.size() == 0)
				item.x = outerStart;
			else
			{
				Widget node = (Widget)items.get(items.size()-1);
				item.x = (node.x+node.getWidth())+(spacing);
			}
			
			// The first widget adds only its width; each later one also adds one spacing.
			contentSize += (items.size() > 0 ? spacing : 0)+item.getWidth();
		}
		else
		{
			// 4 puts the widget at the left edge, 8 at the right, anything else centers it.
			if(alignment == 4)
				item.x = 0;
			else if(alignment == 8)
				item.x = width-item.getWidth();
			else
				item.x = (width-item.getWidth())/2;

			if(items.size() == 0)
				item.y = outerStart;
			else
			{
				Widget node = (Widget)items.get(items.size()-1);
				item.y = (node.y+node.getHeight())+(spacing);
			}
			
			contentSize += (items.size() > 0 ? spacing : 0)+item.getHeight();
		}
		super.add(item);
	}
	
	public final void remove(Widget item)
	{
		// Read before removal so the index still points at the vacated slot.
		int index = indexOf(item);
		super.remove(item);
		
		if(getItemCount() == 0)
		{
			removeAll();
			return;
		}
		
		// tail is true when the removed widget was last, since the old index now equals the new
		// count; the index is then clamped to the new last widget.
		int delta = spacing+(horizontal ? item.getWidth() : item.getHeight());
		boolean tail = (index == getItemCount());
		index = Math.min(index, getItemCount()-1);
		
		contentSize -= delta;
		
		if(listener != null)
			listener.onEvent(this, 16385, null, 0);
		
		// Clearing the selection makes setSelectedIndex run in full even for the same index,
		// hiding every Lifecycle widget before showing the one at index.
		selectedIndex = -1;
		removeAnimation(scrollEffect);
		scrollEffect = null;
		setSelectedIndex(index);
		// If the selection started no scroll and the gap is not at the end, widgets from the
		// vacated slot onward slide back by delta to close it.
		if(scrollEffect == null && !tail)
		{
			scrollEffect = new Transition(1, 2,
				0, 0, -delta, 0, (animated ? 5 : 1), -delta*0.25f, 0.0f);
			addAnimation(scrollEffect);
			effectOffset = 0;
		}
		stopIndex = (tail ? -1 : index);
	}
	
	public final void insert(Widget item, int index)
	{
		int poz;
		// A duplicate item or an index outside 0..getItemCount() is ignored.
		if((poz = indexOf(item)) != -1 || index < 0 || index > getItemCount())
			return;

		if(horizontal)
		{
			if(alignment == 16)
				item.y = 0;
			else if(alignment == 32)
				item.y = height-item.getHeight();
			else
				item.y = (height-item.getHeight())/2;

			// Position comes from the widget now at index-1; its followers are not moved here but
			// by the animation started below.
			if(index == 0)
				item.x = outerStart;
			else
			{
				Widget node = (Widget)items.get(index-1);
				item.x = (node.x+node.getWidth())+(spacing);
			}
			
			contentSize += (items.size() > 0 ? spacing : 0)+item.getWidth();
		}
		else
		{
			if(alignment == 4)
				item.x = 0;
			else if(alignment == 8)
				item.x = width-item.getWidth();
			else
				item.x = (width-item.getWidth())/2;

			if(index == 0)
				item.y = outerStart;
			else
			{
				Widget node = (Widget)items.get(index-1);
				item.y = (node.y+node.getHeight())+(spacing);
			}
			
			contentSize += (items.size() > 0 ? spacing : 0)+item.getHeight();
		}
		super.insert(item, index);
		
		// Without a parent, the selection is not changed and the following widgets are not
		// shifted.
		if(parent != null)
		{
			int delta = spacing+(horizontal ? item.getWidth() : item.getHeight());
			poz = index;
			boolean head = (index >= getItemCount()-1);
			
			if(listener != null)
				listener.onEvent(this, 16385, null, 0);
			
			selectedIndex = -1;
			removeAnimation(scrollEffect);
			scrollEffect = null;
			setSelectedIndex(poz);
			// stopIndex becomes index+1, so the new widget stays put while its followers slide
			// forward by delta to make room; head skips this when nothing follows.
			if(scrollEffect == null && !head)
			{
				scrollEffect = new Transition(1, 2,
					0, 0, delta, 0, (animated ? 5 : 1), delta*0.25f, 0.0f);
				addAnimation(scrollEffect);
				effectOffset = 0;
			}
			stopIndex = (head ? -1 : poz+1);
		}
	}

	public final void removeAll()
	{
		int count = items.size();
		// Removes the front widget count times, because each removal shifts the rest down.
		for(int i=0; i<count; i++)
			super.remove((Widget)items.get(0));
		selectedIndex = -1;
		removeAnimation(scrollEffect);
		scrollEffect = null;
		effectOffset = 0;
		contentSize = 0;
		scrollPos = 0;
	}
	
	public final ObjectList getItems()
	{
		return items;
	}
	
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public final void setSelectedIndex(int index)
	{
		// Any out-of-range index, including every index on an empty list, throws the shared
		// exception; reselecting the current index does nothing.
		if(index < 0 || index >= items.size())
			throw CachedExceptions.indexOutOfBounds;

		if(index == selectedIndex)
			return;
		
		int oldIndex = selectedIndex;
		selectedIndex = index;
		
		if(items.size() > 0)
		{
			// Only the old selection is hidden; with no previous selection, every Lifecycle widget
			// is hidden first.
			if(oldIndex >= 0)
			{
				Widget oldItem = (Widget)items.get(oldIndex);
				if(oldItem instanceof Lifecycle)
					((Lifecycle)oldItem).onHide();
			}
			else
			{
				for(int i=0; i<items.size(); i++)
				{
					Widget other = (Widget)items.get(i);
					if(other instanceof Lifecycle)
						((Lifecycle)other).onHide();
				}
			}
		}
		Widget item = (Widget)items.get(index);
		if(item instanceof Lifecycle)
			((Lifecycle)item).onShow();
		
		boolean scrolling = false;
		// The first and last widgets use the outer margins, the others the inner ones. E.g. width
		// 240 and innerEnd 10 give posEnd 230; a middle widget at x 200 that is 50 wide ends at
		// 250 and scrolls by -20.
		int posBegin = (index == 0 ? outerStart : innerStart);
		int posEnd = (horizontal ? width : height)-(index == items.size()-1 ? outerEnd : innerEnd);
		if(horizontal)
		{
			if(item.x < posBegin)
			{
				scrollItems(posBegin-item.x, true);
				scrolling = true;
			}
			else if(item.x+item.getWidth() > posEnd)
			{
				scrollItems(posEnd-item.x-item.getWidth(), true);
				scrolling = true;
			}
		}
		else
		{
			if(item.y < posBegin)
			{
				scrollItems(posBegin-item.y, true);
				scrolling = true;
			}
			else if(item.y+item.getHeight() > posEnd)
			{
				scrollItems(posEnd-item.y-item.getHeight(), true);
				scrolling = true;
			}
		}
		
		if(listener != null)
		{
			listener.onEvent(this, 261, null, -1);
			// When a scroll starts, event 260 comes from animate once the scroll finishes.
			if(!scrolling)
				listener.onEvent(this, 260, null, 0);
		}
	}
	
	public final int getContentSize()
	{
		return contentSize;
	}
	
	public final int getScrollPos()
	{
		return scrollPos;
	}
	
	public final void moveSelection(boolean dir)
	{
		// Without loop the selection stops at either end, and with nothing selected a forward move
		// picks 0. With loop, stepping past an end wraps, so -1 moving backward becomes the last
		// index.
		if(!loop && ((dir && selectedIndex >= items.size()-1) ||
			(!dir && selectedIndex <= 0)))
			return;
		
		int index = selectedIndex+(dir ? +1 : -1);
		if(loop)
		{
			if(index >= items.size())
				index = 0;
			else if(index < 0)
				index = items.size()-1;
		}
		
		setSelectedIndex(index);
	}
	
	protected final boolean animate()
	{
		// Returns true while a transition exists, including the frame that finishes it and sends
		// event 260.
		boolean run = false;
		if(scrollEffect != null)
		{
			if(scrollEffect.isFinished())
			{
				removeAnimation(scrollEffect);
				scrollEffect = null;
				if(listener != null)
					listener.onEvent(this, 260, null, 0);
			}
			else
			{
				// pos-effectOffset is this frame's step: if getX goes 0, -5, -12, widgets move -5
				// then -7, and during a whole-list scroll scrollPos grows by 5 then 7.
				int pos = scrollEffect.getX();
				
				for(int i=0; i<items.size(); i++)
				{
					if(i >= stopIndex)
					{
						Widget item = (Widget)items.get(i);
						if(horizontal)
							item.x += (pos-effectOffset);
						else
							item.y += (pos-effectOffset);
					}
				}
				
				if(stopIndex < 0)
					scrollPos -= (pos-effectOffset);
				
				if(listener != null)
					listener.onEvent(this, 261, null, scrollPos);
				
				effectOffset = pos;
			}
			
			run = true;
		}
		
		return run;
	}
	
	protected final void paint(Graphics g)
	{
		if(items.size() == 0)
			return;

		// The caller's clip is saved so narrowing it to the list bounds can be undone after
		// painting.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if(isClipping())
			g.clipRect(0, 0, width, height);
		
		// the selected item is painted last so it stays on top
		for(int i=0; i<items.size(); i++)
		{
			if(i != selectedIndex)
				super.paintChild(g, (Widget)items.get(i));
		}
		if(selectedIndex >= 0 && selectedIndex <= items.size()-1)
			super.paintChild(g, (Widget)items.get(selectedIndex));
		
		if(isClipping())
			g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Starts a whole-list scroll by delta and replaces any running transition. Before that, each
	 * Lifecycle widget gets applyTheme if its shifted bounds will overlap the list area, and
	 * restoreTheme otherwise.
	 */
	private void scrollItems(int delta, boolean anim)
	{
		if(delta == 0)
			return;
		
		for(int i=0; i<items.size(); i++)
		{
			Lifecycle lifeCycle;
			Widget item = (Widget)items.get(i);
			if((lifeCycle = item instanceof Lifecycle ? (Lifecycle)item : null) != null)
			{
				if(BackgroundPainter.intersects(0, 0, width, height, horizontal ?
					item.x+delta : item.x, horizontal ?
					item.y : item.y+delta, item.getWidth(), item.getHeight()))
					lifeCycle.applyTheme();
				else
					lifeCycle.restoreTheme();
			}
		}
		removeAnimation(scrollEffect);
		scrollEffect = new Transition(1, 2, 0, 0, delta, 0,
			(animated ? 5 : 1), delta*0.25f, 0.0f);
		addAnimation(scrollEffect);
		effectOffset = 0;
		stopIndex = -1;
	}
}
