package unnamed;

/**
 * One line piece of a text link on a Form (Form.addText with a link): the text in its colour,
 * underlined as Settings.linkHighlight says; when focused it is framed in its colour. FIRE on it makes
 * the Form send 259 with the link.
 */
public final class LinkItem extends Widget {
    private String text;
    private Font font;
    private int color;
    private String link;
    private boolean hovered;

    public LinkItem(String text, Font font, int color, String link) {
        super(0, 0, 0, font.stringWidth(text), font.getHeight());
        this.text = text;
        this.font = font;
        this.color = color;
        this.link = link;
    }

    public final String getLink() {
        return link;
    }

    public final String getText() {
        return text;
    }

    public final void setHovered(boolean hovered) {
        this.hovered = hovered;
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(color);
        if (hovered) {
            g.drawRect(0, 0, width - 1, height - 1);
        } else {
            // Settings.linkHighlight: 0 strong (two lines), 1 normal (one line), 2 none.
            if (Settings.linkHighlight < 2)
                g.drawLine(0, height - 1, width - 1, height - 1);
            if (Settings.linkHighlight == 0)
                g.drawLine(0, height - 2, width - 1, height - 2);
        }
        font.drawString(g, text, 0, 0, 0);
    }

    protected final boolean animate() {
        return false;
    }
}
