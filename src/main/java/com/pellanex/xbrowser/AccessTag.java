package com.pellanex.xbrowser;

/**
 * Empty marker type with no state or behavior.
 */
// Marker type for the package-visible SettingItem constructors.
final class AccessTag {

}
