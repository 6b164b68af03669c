/*
 * An empty final class with no members declared in it.
 */
package com.pellanex.xbrowser;

final class TitleBarTag {
}
