package unnamed;

/**
 * Constructor tag of UrlEntryItem; never instantiated.
 */
final class MenuAccess {
}
