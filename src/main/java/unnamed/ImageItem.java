package unnamed;

/**
 * A widget showing one image, sized to the image's natural size. The image is drawn centred, so
 * a subclass that changes its display size makes it grow and shrink around the middle.
 */
public class ImageItem extends Widget {

    protected Image icon;

    public ImageItem(int mode, Image image) {
        super(mode, 0, 0, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
        icon = image;
    }

    protected void paint(Graphics g) {
        if (icon != null) {
            icon.draw(g, width / 2, height / 2, 3);
        }
    }

    protected boolean animate() {
        return false;
    }
}
