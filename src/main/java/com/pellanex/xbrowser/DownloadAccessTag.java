/*
 * Empty final marker type with no fields or methods, visible only inside its package.
 */
package com.pellanex.xbrowser;

final class DownloadAccessTag {

}
