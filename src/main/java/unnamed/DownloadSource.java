package unnamed;

/**
 * A page item that can be fetched on its own (ImageBlock). Nothing is called through this type.
 */
public interface DownloadSource {
}
