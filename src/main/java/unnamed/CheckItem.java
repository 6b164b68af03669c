/*
 * A radio-style form item that adds itself to its RadioGroup's item list when built. Selecting it,
 * through the constructor flag or a key press, sets its own flag, clears the flag on every other
 * item in that list and notifies its listener with event 259. paint picks one of four images from
 * the selected and hovered flags, and isSelected lets package code read the flag.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.ColorFactory;

// ЭЛЕМЕНТ ГРУППЫ ПЕРЕКЛЮЧАТЕЛЕЙ
public final class CheckItem extends Container implements KeyHandler, FormItem {
    /**
     * Hover variants of the theme's on and off images, built once by ColorFactory in the static
     * block and shared by every instance.
     */
    private static Image brightIcon;
    private static Image dimIcon;
    private String key;
    private String caption;
    private RadioGroup group;
    private boolean selected;
    private boolean hovered;
    
    static {
        ColorFactory canvasImage;
        (canvasImage = new ColorFactory(1, 0, 30)).setSource(BrowserTheme.radioOn);
        CheckItem.brightIcon = canvasImage.build();
        canvasImage.setSource(BrowserTheme.radioOff);
        dimIcon = canvasImage.build();
    }
    
    public CheckItem(String key, String caption, boolean selected, RadioGroup group) {
        super(0, 0, 0, 0, 0);
        // A null group, or a key that differs from the group's name, is rejected with the shared
        // illegal-argument exception.
        if (group != null && key.equals(RadioGroup.getName(group))) {
            this.key = key;
            this.caption = caption;
            this.group = group;
            super.setSize(BrowserTheme.radioOn.getWidth(), BrowserTheme.radioOff.getHeight());
            // The item joins the list before select runs, so select's loop already sees it and
            // skips it while clearing the rest.
            RadioGroup.getItems(group).add(this);
            if (selected) {
                this.select();
            } else {
                this.selected = false;
            }
        } else {
            throw CachedExceptions.illegalArgument;
        }
    }

    public final String getCaption() {
        return this.caption;
    }

    public final RadioGroup getGroup() {
        return this.group;
    }

    /**
     * Returns early when already selected, so pressing a chosen item again fires no second 259
     * event.
     */
    private void select() {
        if (this.selected) {
            return;
        }
        this.selected = true;
        // With three items where the second is selected, selecting the first leaves only the first
        // flag true.
        for (int i = 0; i < RadioGroup.getItems(this.group).size(); ++i) {
            final CheckItem item;
            if ((item = (CheckItem)RadioGroup.getItems(this.group).get(i)) != this) {
                item.selected = false;
            }
        }
        if (super.listener != null) {
            super.listener.onEvent(this, 259, null, 0);
        }
    }

    public final void setSize(final int width, final int height) {
        super.setSize(width, height);
    }

    protected final void paint(final Graphics painter) {
        Image image;
        if (this.hovered) {
            if (this.selected) {
                image = CheckItem.brightIcon;
            }
            else {
                image = CheckItem.dimIcon;
            }
        }
        else if (this.selected) {
            image = BrowserTheme.radioOn;
        }
        else {
            image = BrowserTheme.radioOff;
        }
        image.draw(painter, 0, 0, 20);
    }

    public final String getKey() {
        return this.key;
    }

    public final void setHovered(final boolean hovered) {
        this.hovered = hovered;
    }

    /**
     * Game action 8 or key code 53 selects the item and is consumed; other keys, repeats and
     * releases are left to the caller.
     */
    public final boolean onKeyPressed(final int keyCode) {
        boolean handled = false;
        final int action = KeyCodes.getGameAction(keyCode);
        if (action == 8 || keyCode == 53) {
            this.select();
            handled = true;
        }
        return handled;
    }

    public final boolean onKeyRepeat(final int keyCode) {
        return false;
    }

    public final boolean onKeyReleased(final int keyCode) {
        return false;
    }

    static boolean isSelected(final CheckItem frmItem) {
        return frmItem.selected;
    }
}
