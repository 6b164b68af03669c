/*
 * A download-list row. refreshProgress copies figures from the transfer record's live downloader,
 * or from its stored fields when there is none, into display strings, a state code and icons.
 * paint draws these over a background image chosen by highlighted, which the onShow and onHide
 * callbacks switch. The screen drives rows through static helpers: refresh polls and reports
 * completion, start and pause act on the downloader, and isStopped reads the state code that
 * refreshProgress and those helpers keep.
 */
package com.pellanex.xbrowser;

import unnamed.DownloadListener;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.Lifecycle;
import unnamed.TextUtil;
import unnamed.Notifier;
import unnamed.UpdateInfo;
import unnamed.Container;

/**
 * One row of the download list. transfer.downloader is the live download handle. When it is null, the
 * row shows the stored figures in transfer and a not-started status.
 */
final class TransferItem extends Container implements Lifecycle {
	private String fileName;
	private String statusText;
	private String sizeText;
	private int progress;
	private int state;
	private UpdateInfo transfer;
	private Image typeIcon;
	private Image stateIcon;
	private boolean highlighted;
	private boolean headerApplied;
	private final DownloadScreen owner;

	private TransferItem(DownloadScreen owner, UpdateInfo transfer) {
		// The row takes the size of the dim background image.
		super(1, 0, 0, DownloadScreen.getDimBg(owner).getWidth(), DownloadScreen.getDimBg(owner).getHeight());
		this.owner = owner;
		this.highlighted = false;
		this.headerApplied = false;
		this.transfer = transfer;
		this.chooseIcon(transfer.description);
		this.refreshProgress();
	}

	private boolean refreshProgress() {
		long speed = 0L;
		long total = this.transfer.totalLength;
		long downloaded = this.transfer.downloadedLength;
		// Without a handle, the row shows the record's stored percent, total length and
		// downloaded amount.
		this.progress = this.transfer.downloader == null ? this.transfer.percent : this.transfer.downloader.getPercent();
		if (this.transfer.downloader != null) {
			this.state = this.transfer.downloader.getStatus();
			speed = this.transfer.downloader.getSpeed();
			total = this.transfer.downloader.getTotalLength();
			downloaded = this.transfer.downloader.getDownloadedLength();
			// The name and type icon are rebuilt once, the first time the downloader reports a
			// positive speed; headerApplied keeps it to that one time.
			if (!this.headerApplied && speed > 0L) {
				this.chooseIcon(this.transfer.description);
				this.headerApplied = true;
			}

			switch (this.transfer.downloader.getStatus()) {
			case 0:
				// Status 0 shows the speed in kilobytes: a speed of 2560 gives 2560 / 1024 = 2.5,
				// formatted with 2 as the second argument and followed by "K/s".
				this.statusText = DownloadScreen.formatNumber(this.owner, speed / 1024.0F, 2) + "K/s";
				break;
			case 1:
				this.statusText = "Ожидание...";
				break;
			case 2:
				this.statusText = "Приостановлено";
				break;
			default:
				this.statusText = "Не удалось";
			}
		} else {
			// Without a downloader the state is 2, so isStopped reports the row as stopped.
			this.state = 2;
			this.statusText = "Не запускается";
		}

		boolean done = false;
		// A total of zero or less shows "--/--" and returns false even at 100 percent, so
		// completion needs a known total.
		if (total > 0L) {
			if (this.progress >= 100) {
				this.sizeText = DownloadScreen.formatSize(this.owner, total);
				done = true;
			} else {
				this.sizeText = DownloadScreen.formatSize(this.owner, downloaded) + "/" + DownloadScreen.formatSize(this.owner, total);
			}
		} else {
			this.sizeText = "--/--";
		}

		// A complete transfer gets the delete icon whatever its downloader status.
		if (this.progress >= 100) {
			this.stateIcon = DownloadScreen.getDeleteIcon(this.owner);
		} else if (this.transfer.downloader == null) {
			this.stateIcon = DownloadScreen.getPauseIcon(this.owner);
		} else {
			switch (this.transfer.downloader.getStatus()) {
			case 0:
				this.stateIcon = DownloadScreen.getStartIcon(this.owner);
				break;
			case 1:
				this.stateIcon = DownloadScreen.getPendingIcon(this.owner);
				break;
			case 2:
				this.stateIcon = DownloadScreen.getPauseIcon(this.owner);
				break;
			default:
				this.stateIcon = DownloadScreen.getFailIcon(this.owner);
			}
		}

		this.repaint();
		return done;
	}

	private void chooseIcon(String desc) {
		// With no '/', the index is -1 and the whole description becomes the name, truncated to
		// the dim background width less 60 pixels.
		int index = desc.lastIndexOf('/');
		String name = desc.substring(index + 1);
		this.fileName = TextUtil.truncate(BrowserTheme.anchor1Size0, name, DownloadScreen.getDimBg(this.owner).getWidth() - 36 - 24, "..");
		String lower = this.transfer.description.toLowerCase();
		// The extension comes from the lowercased description, so "clip.3GP" yields "3gp" and the
		// video icon; with no '.', the whole string is compared and the other icon is chosen.
		String ext = lower.substring(lower.lastIndexOf('.') + 1);
		if (!ext.equals("mpg") && !ext.equals("rmvb") && !ext.equals("avi") && !ext.equals("mov") && !ext.equals("3gp")) {
			if (!ext.equals("mp3") && !ext.equals("wav") && !ext.equals("mid") && !ext.equals("wma")) {
				if (!ext.equals("jpeg") && !ext.equals("jpg") && !ext.equals("bmp") && !ext.equals("png") && !ext.equals("gif")) {
					if (!ext.equals("exe") && !ext.equals("app") && !ext.equals("sis") && !ext.equals("sisx") && !ext.equals("jar")) {
						this.typeIcon = DownloadScreen.getOtherIcon(this.owner);
					} else {
						this.typeIcon = DownloadScreen.getAppIcon(this.owner);
					}
				} else {
					this.typeIcon = DownloadScreen.getPicIcon(this.owner);
				}
			} else {
				this.typeIcon = DownloadScreen.getMusicIcon(this.owner);
			}
		} else {
			this.typeIcon = DownloadScreen.getVideoIcon(this.owner);
		}

	}

	protected final void paint(Graphics g) {
		if (this.highlighted) {
			DownloadScreen.getBgImage(this.owner).draw(g, 0, 0, 20);
		} else {
			DownloadScreen.getDimBg(this.owner).draw(g, 0, 0, 20);
		}

		if (this.progress > 0) {
			// The bar is cut from the left of the progress image: a 200-pixel image at 45 percent
			// shows 200 * 45 / 100 = 90 pixels.
			DownloadScreen.getProgressImage(this.owner).drawRegion(g, 0, 0, DownloadScreen.getProgressImage(this.owner).getWidth() * this.progress / 100, DownloadScreen.getProgressImage(this.owner).getHeight(), 0, DownloadScreen.getProgressOffsetX(this.owner), DownloadScreen.getProgressOffsetY(this.owner), 20);
		}

		g.setColor(this.highlighted ? 0 : 16777215);
		if (this.fileName != null) {
			BrowserTheme.anchor1Size0.drawString(g, this.fileName, 36, 6, 20);
		}

		if (this.sizeText != null) {
			BrowserTheme.anchor0Size8.drawString(g, this.sizeText, 8, this.height - 7, 36);
		}

		// At 100 percent the fixed completed text, centred, takes the place of the status text.
		if (this.progress >= 100) {
			BrowserTheme.anchor0Size8.drawString(g, "Завершено", this.width / 2, this.height - 7, 33);
		} else if (this.statusText != null) {
			BrowserTheme.anchor0Size8.drawString(g, this.statusText, 150, this.height - 7, 33);
		}

		BrowserTheme.anchor0Size8.drawString(g, Integer.toString(this.progress) + "%", this.width - 8, this.height - 7, 40);
		if (this.typeIcon != null) {
			this.typeIcon.draw(g, 14, 16, 3);
		}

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

	TransferItem(DownloadScreen owner, UpdateInfo transfer, DownloadAccessTag tag) {
		this(owner, transfer);
	}

	// True when the transfer is paused (2) or failed (3).
	static boolean isStopped(TransferItem item) {
		// state is only as recent as the last refreshProgress, start or pause call.
		if (item.state != 2 && item.state != 3) {
			return false;
		}
		return true;
	}

	// Resumes a running transfer, or asks the download manager to start it again.
	static void start(TransferItem item) {
		if (item.transfer.downloader != null) {
			item.transfer.downloader.start();
			item.state = item.transfer.downloader.getStatus();
			item.statusText = "Начинаю...";
		} else {
			boolean[] outFlag = new boolean[1];
			// Without a downloader, the transfer is queued again from its url, name and
			// description; a null result shows a notice for 4000 and leaves the status text
			// unchanged, and the downloader field is not set here.
			if (DownloadListener.getInstance().addTask(outFlag, item.transfer.url, item.transfer.name, item.transfer.description, true, false) == null) {
				Notifier.show("Файл не загружен, повторите", 4000);
			} else {
				item.statusText = "Начинаю...";
			}
		}
		item.repaint();
	}

	static void pause(TransferItem item) {
		if (item.transfer.downloader != null) {
			item.transfer.downloader.stop();
			item.state = item.transfer.downloader.getStatus();
		}
		item.statusText = "Приостановлено";
		// refreshProgress rebuilds statusText from the downloader status, or uses the not-started
		// text when there is none, so the text set just above is replaced.
		item.refreshProgress();
	}

	static UpdateInfo getTransfer(TransferItem item) {
		return item.transfer;
	}

	/**
	 * The screen polls this; true means the transfer reached 100 percent with a known total.
	 */
	static boolean refresh(TransferItem item) {
		return item.refreshProgress();
	}
}
