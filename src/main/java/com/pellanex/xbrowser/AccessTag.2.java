package com.pellanex.xbrowser;

// Marker type for the package-visible SettingItem constructors.
final class AccessTag {
}
