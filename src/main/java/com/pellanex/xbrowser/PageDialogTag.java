package com.pellanex.xbrowser;

/** Marker type for the package-level PageDialog constructor */
final class PageDialogTag {
}
