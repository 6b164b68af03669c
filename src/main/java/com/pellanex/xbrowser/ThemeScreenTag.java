package com.pellanex.xbrowser;

/** Marker type for the package-level TransitionItem, PalettePicker and ColorChannelSlider constructors */
final class ThemeScreenTag {
}
