package com.pellanex.xbrowser;

/** Marker type for the package-level SearchEngineItem constructor */
final class SearchEngineItemTag {
}
