package com.pellanex.xbrowser;

/**
 * Constructor tag of LabeledIcon; never instantiated.
 */
final class LabeledIconAccess {
}
