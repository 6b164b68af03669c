/*
 * Declares PanelTag, a final package-private class with no members.
 */
package com.pellanex.xbrowser;

final class PanelTag
{
}
