/*
 * Holds a code, a name, a full copy of an image and a copy scaled to three quarters.
 */
package unnamed;

final class RenderSlot
{

    int code;
    String name;
    Image sourceImage;
    Image scaledImage;
    private ObjectList renderTarget;

    RenderSlot(OptionsMenu context, int code, String name, Image image)
    {
        this.code = code;
        this.name = name;
        initImages(image);
    }

    private void initImages(Image image)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        sourceImage = new Image(image);
        // Integer division rounds down: a 100x81 image gives 75x60.
        scaledImage = new Image(image).resize((width * 3) / 4, (height * 3) / 4)
                .setQuality(2).build();
    }
}
