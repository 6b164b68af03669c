package unnamed;

/**
 * What ImageLoader reports one image to (ImageBlock): the image's id on the page, its load
 * starting, failing, an image ready to show, or the record that now holds its bytes in the store
 * "image_" + storeKey + "_" + pageNo + "_cache" with its type (1 png, 2 jpg, 3 gif, 4 xmg).
 */
public interface ImageListener {
    int getId();

    void onStart();

    void onCancel();

    void onImage(Image image);

    void onLoaded(int recordId, String storeKey, int pageNo, int type);
}
