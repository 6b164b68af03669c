package com.pellanex.xbrowser;

/** Marker type for the package-level BookmarkRow constructor */
final class BookmarkRowTag {
}
