/*
 * Builds one row from an UpdateInfo. The constructor cuts the file name from the description after
 * its last '/', shortens it to fit, and picks a type icon from the name's extension. It also
 * starts with the start icon as the state icon. paint switches between the two backgrounds and
 * text colours on the highlighted flag, which onShow and onHide set and clear. The static
 * accessors let the owner read the icons and info, and replace the state icon.
 */
package com.pellanex.xbrowser;

import unnamed.Graphics;
import unnamed.Image;
import unnamed.Lifecycle;
import unnamed.TextUtil;
import unnamed.UpdateInfo;
import unnamed.Container;

/**
 * One row of the finished downloads list, twin of TransferItem: type icon, file name, size,
 * "Завершено" and a state icon on the right (start, or pause while its music plays).
 */
final class DownloadItem extends Container implements Lifecycle {
	private String fileName;
	private UpdateInfo info;
	private Image typeIcon;
	private Image stateIcon;
	private boolean highlighted;
	private final DownloadScreen owner;

	DownloadItem(DownloadScreen owner, UpdateInfo info, DownloadAccessTag tag) {
		super(1, 0, 0, DownloadScreen.getDimBg(owner).getWidth(), DownloadScreen.getDimBg(owner).getHeight());
		this.owner = owner;
		this.info = info;
		String name = info.description.substring(info.description.lastIndexOf('/') + 1);
		// 36 is the x where paint draws the name, and a further 24 px is kept free on the right.
		this.fileName = TextUtil.truncate(BrowserTheme.anchor1Size0, name, DownloadScreen.getDimBg(owner).getWidth() - 36 - 24, "..");
		// The type icon by extension, as TransferItem chooses it.
		String ext = " " + name.toLowerCase().substring(name.lastIndexOf('.') + 1) + " ";
		// The spaces around ext make only whole extensions match: "mp" gives " mp ", which is not
		// found. A name without a dot turns whole into ext, since lastIndexOf gives -1.
		if (" mpg rmvb avi mov 3gp ".indexOf(ext) >= 0) {
			this.typeIcon = DownloadScreen.getVideoIcon(owner);
		} else if (" mp3 wav mid wma ".indexOf(ext) >= 0) {
			this.typeIcon = DownloadScreen.getMusicIcon(owner);
		} else if (" jpeg jpg bmp png gif ".indexOf(ext) >= 0) {
			this.typeIcon = DownloadScreen.getPicIcon(owner);
		} else if (" exe app sis sisx jar ".indexOf(ext) >= 0) {
			this.typeIcon = DownloadScreen.getAppIcon(owner);
		} else {
			this.typeIcon = DownloadScreen.getOtherIcon(owner);
		}
		this.stateIcon = DownloadScreen.getStartIcon(owner);
	}

	protected final void paint(Graphics g) {
		if (this.highlighted) {
			DownloadScreen.getBgImage(this.owner).draw(g, 0, 0, 20);
		} else {
			DownloadScreen.getDimBg(this.owner).draw(g, 0, 0, 20);
		}
		// Black text goes on the highlighted background and white on the dim one.
		g.setColor(this.highlighted ? 0 : 16777215);
		BrowserTheme.anchor1Size0.drawString(g, this.fileName, 36, 6, 20);
		BrowserTheme.anchor0Size8.drawString(g, DownloadScreen.formatSize(this.owner, this.info.totalLength), 8, this.height - 7, 36);
		BrowserTheme.anchor0Size8.drawString(g, "Завершено", this.width / 2, this.height - 7, 33);
		this.typeIcon.draw(g, 14, 16, 3);
		// setIcon accepts null, which leaves the right end empty.
		if (this.stateIcon != null) {
			this.stateIcon.draw(g, 216, 12, 3);
		}
	}

	public final void onHide() {
		this.highlighted = false;
	}

	public final void onShow() {
		this.highlighted = true;
	}

	public final void applyTheme() {
	}

	public final void restoreTheme() {
	}

	static Image getIcon(DownloadItem item) {
		return item.typeIcon;
	}

	static Image getStateIcon(DownloadItem item) {
		return item.stateIcon;
	}

	/**
	 * The repaint shows the new state icon at once.
	 */
	static void setIcon(DownloadItem item, Image icon) {
		item.stateIcon = icon;
		item.repaint();
	}

	static UpdateInfo getInfo(DownloadItem item) {
		return item.info;
	}
}
