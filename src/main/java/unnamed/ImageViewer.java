package unnamed;

/**
 * Full-screen overlay showing one picture centred on black; a picture larger than the screen is
 * shrunk to fit with its proportions kept. Any key closes it, and the listener then gets event 258.
 */
public final class ImageViewer extends Screen {

    private final Image image;

    /**
     * image may be null (a file that could not be decoded): then only the black screen shows.
     */
    public ImageViewer(Image image) {
        super(1, 0, 0, AppManager.getWidth(), AppManager.getHeight());
        this.image = image;
        setBackground(0);
        if (image != null && (image.getWidth() > width || image.getHeight() > height)) {
            if (image.getWidth() * height > image.getHeight() * width) {
                image.resize(width, image.getHeight() * width / image.getWidth());
            } else {
                image.resize(image.getWidth() * height / image.getHeight(), height);
            }
            image.setQuality(2);
        }
    }

    protected void paint(Graphics g) {
        if (image != null) {
            image.draw(g, width / 2, height / 2, 3);
        }
    }

    public boolean onKeyPressed(int keyCode) {
        close();
        return true;
    }

    public boolean onKeyRepeat(int keyCode) {
        return true;
    }

    public boolean onKeyReleased(int keyCode) {
        return true;
    }

    protected boolean prepare() {
        return false;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }
}
