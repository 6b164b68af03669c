/*
 * Builds a centred text-entry dialog that starts hidden. It holds a header with the wrapped title,
 * one text box (one or four lines tall), optional labels, an optional second box, and a row of
 * buttons painted directly at the bottom. Text boxes live in entries, and activeRow picks the one
 * whose control sees keys first. Actions 1 and 6 walk these rows and, past the last, move focus
 * into the button row, where actions 2 and 5 change the selected button and action 8 closes the
 * dialog. prepare resets selection and focus before display, onShown enables the children and
 * onHidden disables them; getSelectedValue reports the chosen button's id.
 */
package unnamed;

import com.pellanex.xbrowser.ColorFactory;

public class InputDialog extends Screen
{
    /**
     * One fixed font serves the text boxes, the option labels and the button captions; only the
     * header uses the font passed to the constructor.
     */
    private static final Font defaultFont = new FontVariant(64, 0, 8);

    /**
     * Rows of InputRow, each pairing an id with a TextBox; list order is the focus order that
     * activeRow walks, and index 0 is always the constructor's box.
     */
    private ObjectList entries;
    /**
     * Rows of LabelRow added by addOption; their ids must be unique, and they are only enabled or
     * disabled, never focused.
     */
    private ObjectList options;
    private String title;
    private Label header;
    private Font textFont, itemFont;
    private int accentColor;
    private int lineGap;
    private int backColor;
    private int focusColor;
    private int itemHeight;
    /**
     * Width in pixels of each painted button; neighbouring buttons sit 5 px apart.
     */
    private int itemWidth = 60;
    /**
     * Set by action 6 on the last entry row and cleared by action 1; while set, actions 2, 5 and 8
     * act on the buttons and paint draws the selected caption in the accent's complement.
     */
    protected boolean expanded;
    private ObjectList wrappedLines;
    /**
     * Button ids in display order, 7 slots of which the first labelCount are used; getLabel turns
     * each id into its caption.
     */
    private int labelIds[] = new int[7];
    private int labelCount;
    /**
     * Button id that prepare searches for; the constructor sets it to the first id, 1.
     */
    private int initialValue;
    private int selectedIndex;
    /**
     * Control of entries[activeRow], kept in step by onKeyPressed and prepare; it gets key presses
     * before the dialog's own handling.
     */
    private ScrollAwareWidget activeItem;
    private int activeRow;

    public InputDialog(int width, int height, String title, Font font, String label, boolean multiLine, int lineGap, int accentColor)
    {
        super(1, 0, 0, width, height);
        this.title = title;
        this.accentColor = accentColor;
        this.lineGap = lineGap;
        backColor = 0;
        focusColor = 0x808080;
        setVisible(false);
        itemFont = defaultFont;
        textFont = defaultFont;
        // Three pixels of padding above and below the text, matching the 3 px clip inset in
        // paint.
        itemHeight = textFont.getHeight() + 6;
        // Wraps the title to the dialog width less 8 px margins on both sides, the same width the
        // header gets.
        wrappedLines = TextUtil.wrap(font, this.title, this.width - 16, -1);
        // Centres the dialog on screen; for example, a 200 px wide dialog on a 240 px screen gets
        // x = 20.
        x = (AppManager.getWidth() - width) / 2;
        y = (AppManager.getHeight() - height) / 2;
        labelCount = 0;
        // Two buttons, ids 1 and 2, matching the two captions getLabel returns.
        labelIds[labelCount++] = 1;
        labelIds[labelCount++] = 2;
        initialValue = labelIds[0];
        entries = new ObjectList();
        options = new ObjectList();
        // Entry 0 of the wrapped list is not a line, so the header holds every title line. For
        // example, 3 lines of a 16 px font give 48 px.
        header = new Label(0, 8, 8, width - 8 - 8, (wrappedLines.size() - 1) * font.getHeight(), false, title, null, wrappedLines, font, 1, 0, 0, 0, 0);
        header.setTextColor(accentColor);
        add(header);
        // A multi-line box is four text lines tall and a single-line box one, each plus 6 px; with
        // a 12 px font that is 54 or 18 px.
        TextBox input = new TextBox(1, width - 8 - 8, multiLine ? textFont.getHeight() * 4 + 6 : textFont.getHeight() + 6, label, textFont, -1, 0, multiLine, 2);
        input.x = 8;
        input.y = header.y + header.getHeight() + 8;
        input.setTextColor(accentColor);
        // Subtracting from 0xffffff complements each channel without borrows, e.g. accent 0x3366CC
        // gives 0xCC9933, which is paired with the accent for the box colours.
        int inverse = 0xffffff - accentColor;
        input.setColors(inverse, accentColor);
        input.setTextColors(inverse, ColorFactory.mix(1, inverse, 0, 10));
        input.setCursorColor(accentColor);
        add(input);
        // Registers the box as entry 0 under id 8193, so getItem(8193) returns it.
        entries.add(new InputRow(this, 8193, input, null));
    }

    public final void addOption(int id, int x, int y, int labelWidth, String label)
    {
        // Rejects an id already present among the options with the shared illegal-argument
        // exception; ids in entries are not checked here.
        int target = id;
        InputDialog menu = this;
        int found = -1;
        for(int i = 0; i < menu.options.size(); i++)
            if(LabelRow.getId((LabelRow)menu.options.get(i)) == target)
            {
                found = i;
                break;
            }

        if(found != -1)
            throw CachedExceptions.illegalArgument;
        TextLine line = new TextLine(0, label, itemFont, accentColor);
        line.x = 4;
        line.y = y;
        line.setLayout(labelWidth, 0, "..");
        add(line);
        options.add(new LabelRow(this, id, line, null));
    }

    /**
     * Adds a four-line box under id 3 at the given x and a fixed y of 100, appended after entry 0
     * so action 6 reaches it from the first box; a second call throws.
     */
    public final void addInput(int unused1, int x, int unused2, boolean unused3, String label)
    {
        if(findItemIndex(3) != -1)
            throw CachedExceptions.illegalArgument;
        TextBox input = new TextBox(1, width - 8 - x, textFont.getHeight() * 4 + 6, label, textFont, -1, 0, true, lineGap);
        input.x = x;
        input.y = 100;
        input.setTextColor(accentColor);
        int inverse = 0xffffff - accentColor;
        input.setColors(inverse, accentColor);
        input.setTextColors(inverse, ColorFactory.mix(1, inverse, 0, 10));
        input.setCursorColor(accentColor);
        add(input);
        entries.add(new InputRow(this, 3, input, null));
    }

    public final TextBox getItem(int id)
    {
        int index;
        // Returns null when no entry has the id.
        if((index = findItemIndex(id)) == -1)
            return null;
        return InputRow.getControl((InputRow)entries.get(index));
    }

    public final int getSelectedValue()
    {
        // selectedIndex stays within 0..labelCount-1 because of prepare and the clamping in
        // onKeyPressed.
        return labelIds[selectedIndex];
    }

    /**
     * Captions for button ids; any other id yields null, which paint still passes to drawString.
     * Subclasses may override it to caption other ids.
     */
    protected String getLabel(int labelId)
    {
        switch(labelId)
        {
            case 1:
                return "OK";

            case 2:
                return "Выход";
        }
        return null;
    }

    public final void setBackground(int backColor)
    {
        super.setBackground(backColor);
        this.backColor = backColor;
        // The focus fill is the background mixed toward white when the packed colour is at most
        // 0x808080, otherwise toward black; e.g. 0x202020 is mixed with 0xffffff.
        focusColor = ColorFactory.mix(1, backColor, backColor <= 0x808080 ? 0xffffff : 0, 20);
    }

    /**
     * Selects the button whose id equals initialValue, or button 0 if none matches. Focus goes
     * back to the first row, the button row is left, and all children are disabled until onShown().
     */
    protected final boolean prepare()
    {
        InputDialog menu = this;
        int index = 0;
        // Linear search up to labelCount; with the constructor's values it stops at index 0,
        // because initialValue equals labelIds[0].
        do
        {
            if(index >= menu.labelCount)
            {
                menu.selectedIndex = 0;
                break;
            }
            if(menu.labelIds[index] == menu.initialValue)
            {
                menu.selectedIndex = index;
                break;
            }
            index++;
        } while(true);
        activeItem = InputRow.getControl((InputRow)entries.get(0));
        activeRow = 0;
        expanded = false;
        updateVisibility(false);
        return false;
    }

    protected final void onShown()
    {
        updateVisibility(true);
    }

    protected final void onHidden()
    {
        updateVisibility(false);
    }

    protected final void onIdle()
    {
    }

    protected void paint(Graphics g)
    {
        paintChildren(g);
        // Button row width is labelCount buttons plus 5 px gaps, e.g. 2 × 60 + 5 = 125, which in a
        // 200 px dialog gives startX = 37.
        int totalWidth = labelCount * itemWidth + (labelCount - 1) * 5;
        int startX = (width - totalWidth) / 2;
        int y = height - 8 - itemHeight;
        for(int i = 0; i < labelCount; i++)
        {
            // The selected button gets focusColor even while the row lacks focus, so the current
            // choice stays visible.
            if(selectedIndex == i)
                g.setColor(focusColor);
            else
                g.setColor(backColor);
            g.fillRect(startX, y, itemWidth, itemHeight);
            g.setColor(accentColor);
            g.drawRect(startX, y, itemWidth, itemHeight);
            // The current clip is saved so that the 3 px inset clip for this caption can be undone
            // before the next button and later drawing.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.clipRect(startX + 3, y + 3, itemWidth - 3 - 3, itemHeight - 3 - 3);
            // While the button row has focus the selected caption switches to the accent's
            // complement; the others keep the accent set above.
            if(expanded && selectedIndex == i)
                g.setColor(0xffffff - accentColor);
            textFont.drawString(g, getLabel(labelIds[i]), startX + itemWidth / 2, y + itemHeight / 2, 3);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            startX += itemWidth + 5;
        }

    }

    public boolean onKeyPressed(int keyCode)
    {
        boolean handled;
        // The focused control gets the key first, but only while interactive and only if it
        // consumes it.
        if(activeItem != null && activeItem.isInteractive() && (handled = activeItem.onKeyPressed(keyCode)))
            return true;
        // Next comes the Screen's own handling; the dialog's navigation runs only for keys that
        // neither consumes.
        if(handled = super.onKeyPressed(keyCode))
            return true;
        int action;
        // Action 8 calls close only while the button row has focus, but the key is consumed
        // either way. Actions 2 and 5 move between buttons only in the button row.
        if((action = KeyCodes.getGameAction(keyCode)) != 1 && action != 6)
        {
            if(action == 8)
            {
                if(expanded)
                    close();
                handled = true;
            } else
            if(expanded)
                if(action == 2)
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = 0;
                    handled = true;
                } else
                if(action == 5)
                {
                    selectedIndex++;
                    if(selectedIndex >= labelCount)
                        selectedIndex = labelCount - 1;
                    handled = true;
                }
        } else
        {
            // Reached for actions 1 and 6; moveDown is 1 for action 6. With two entries and
            // activeRow 1, action 6 sets expanded and leaves changed at 0, so the box stays
            // inactive until action 1 clears expanded and reactivates it.
            int moveDown = action != 6 ? 0 : 1;
            InputDialog menu = this;
            int changed = 0;
            if(moveDown != 0)
            {
                if(menu.activeRow < menu.entries.size() - 1)
                {
                    menu.activeRow++;
                    changed = 1;
                } else
                {
                    menu.expanded = true;
                }
            } else
            if(menu.expanded)
            {
                // Leaving the button row keeps activeRow, so focus returns to the row it came
                // from.
                menu.expanded = false;
                changed = 1;
            } else
            if(menu.activeRow > 0)
            {
                menu.activeRow--;
                changed = 1;
            }
            // The current control is always deactivated. It is reactivated, or replaced by the new
            // row's control, when the row changed or the button row does not have focus.
            menu.activeItem.setActive(false);
            if(changed != 0 || !menu.expanded)
            {
                menu.activeItem = InputRow.getControl((InputRow)menu.entries.get(menu.activeRow));
                menu.activeItem.setActive(true);
            }
            // Actions 1 and 6 are always consumed, even when focus cannot move.
            handled = true;
        }
        return handled;
    }

    public boolean onKeyReleased(int keyCode)
    {
        // Unlike presses, releases and repeats go to the Screen first and reach the focused
        // control only when the Screen does not consume them.
        boolean released;
        if(released = super.onKeyReleased(keyCode))
            return true;
        if(activeItem != null && activeItem.isInteractive())
            released = activeItem.onKeyReleased(keyCode);
        return released;
    }

    public boolean onKeyRepeat(int keyCode)
    {
        boolean pressed;
        if(pressed = super.onKeyRepeat(keyCode))
            return true;
        if(activeItem != null && activeItem.isInteractive())
            pressed = activeItem.onKeyRepeat(keyCode);
        return pressed;
    }

    private void updateVisibility(boolean visible)
    {
        // Enables or disables every child together; only the entry at activeRow is made active,
        // and only when visible is true.
        header.setEnabled(visible);
        for(int i = 0; i < options.size(); i++)
            LabelRow.getControl((LabelRow)options.get(i)).setEnabled(visible);

        for(int i = 0; i < entries.size(); i++)
        {
            InputRow.getControl((InputRow)entries.get(i)).setEnabled(visible);
            InputRow.getControl((InputRow)entries.get(i)).setActive(visible && i == activeRow);
        }

    }

    private int findItemIndex(int id)
    {
        // Index of the first entry with the id, or -1; addInput uses it to refuse a second id 3.
        int found = -1;
        for(int i = 0; i < entries.size(); i++)
            if(InputRow.getId((InputRow)entries.get(i)) == id)
            {
                found = i;
                break;
            }

        return found;
    }

}
