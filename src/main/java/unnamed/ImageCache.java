package unnamed;

/** The type of BrowserHomeScreen's image cache slot, which is only ever cleared. */
public class ImageCache
{
}
