package unnamed;

/**
 * A page item that can be fetched on its own (ImageBlock): the link it leads to, or
 * "||imagedownloadable||" when the image itself can be saved.
 */
public interface DownloadSource {
    String getSourceUrl();
}
