/*
 * Shows the download manager as two side-by-side lists: transfers still under 100 percent, and
 * finished files, both filled from DownloadListener's items when the screen is built. Only one
 * list is on screen at a time; sideways game actions slide both lists with Transition animations
 * and switch currentList, which every key and menu handler acts on. While shown, the screen is
 * DownloadListener's listener, so onDownloadChanged and onFileError refresh transfer rows and move
 * completed ones to the finished list. Leaving goes through reloadLists, which slides the header
 * away; the header's completion event in onEvent then picks the next screen from pendingAction.
 * Finished pictures open in an ImageViewer, and audio plays through one static Player that is kept
 * across screen instances.
 */
package com.pellanex.xbrowser;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.Popup;
import unnamed.Dialog;
import unnamed.AppScreen;
import unnamed.DownloadListener;
import unnamed.HelpScreen;
import unnamed.Image;
import unnamed.ImageViewer;
import unnamed.ItemList;
import unnamed.KeyCodes;
import unnamed.Notifier;
import unnamed.SliceDownloader;
import unnamed.SoftKeyBar;
import unnamed.Transition;
import unnamed.UpdateInfo;
import unnamed.Widget;

public final class DownloadScreen extends AppScreen implements ActionListener
{
	private Image bgImage;
	private Image progressImage;
	private Image dimBg;
	private ItemList taskList;
	private ItemList finishedList;

	private Image appIcon;
	private Image musicIcon;
	private Image otherIcon;
	private Image picIcon;
	private Image videoIcon;
	private Image deleteIcon;
	private Image failIcon;
	private Image pauseIcon;
	private Image startIcon;
	private Image pendingIcon;

	/**
	 * Offsets that centre progressImage inside dimBg. For example, a 100-pixel-wide background and
	 * a 60-pixel-wide bar give an X offset of 20.
	 */
	private final int progressOffsetX;
	private final int progressOffsetY;

	/**
	 * The list that key handling, the confirm dialog and popup commands act on. It is taskList
	 * until a sideways slide swaps it, and null after onHide.
	 */
	private ItemList currentList;

	/**
	 * Where to go once the header slide ends: -1 for the default browser screen, a popup id 7, 8
	 * or 9, or 10000 plus a shortcut number. It is read only in onEvent's header branch.
	 */
	private int pendingAction;
	/**
	 * Popup id remembered while confirmDialog is open (21 deletes one entry, 22 deletes all), so
	 * the dialog's answer knows which deletion to run.
	 */
	private int dialogAction;

	private Dialog confirmDialog;

	/**
	 * Static so that playback outlives this screen; a new DownloadScreen checks it to show the
	 * pause icon on the file that is still playing.
	 */
	private static Player player;

	/**
	 * Path of the file last handed to player, compared case-insensitively with each finished
	 * item's description.
	 */
	private static String playingPath;

	/**
	 * Non-null while a downloaded picture is open; its close event restores the background and
	 * list focus.
	 */
	private ImageViewer imageViewer;


	public DownloadScreen ()
	{
		super (30);

		this.bgImage = Image.load ("/download/bg.png");
		this.progressImage = Image.load ("/download/progress.png");
		// Translucent copy of the background, whose size also fixes the progress offsets below.
		this.dimBg = new Image (this.bgImage).setAlpha (110).build();
		this.appIcon = Image.load ("/download/app.png");
		this.musicIcon = Image.load ("/download/music.png");
		this.otherIcon = Image.load ("/download/other.png");
		this.picIcon = Image.load ("/download/pic.png");
		this.videoIcon = Image.load ("/download/video.png");
		this.deleteIcon = Image.load ("/download/delete.png");
		this.failIcon = Image.load("/download/fail.png");
		this.pauseIcon = Image.load ("/download/pause.png");
		this.startIcon = Image.load ("/download/start.png");
		this.pendingIcon = Image.load ("/download/pending.png");

		this.progressOffsetX = (this.dimBg.getWidth() - this.progressImage.getWidth()) / 2;
		this.progressOffsetY = (this.dimBg.getHeight() - this.progressImage.getHeight()) / 2;
		this.pendingAction = -1;
		this.dialogAction = -1;

		// Keys are ignored until onShow has built the widgets and menus.
		super.setInputEnabled (false);

		this.taskList = new ItemList (0, 0, AppManager.getWidth(), AppManager.getHeight(), false, false, 1);
		this.taskList.setListener (this);
		this.taskList.setMargins (1, BrowserTheme.headerPainter.getHeight(), 0, BrowserTheme.headerPainter.getHeight(), 2);
		
		this.finishedList = new ItemList (0, 0, AppManager.getWidth(), AppManager.getHeight(), false, false, 1);
		this.finishedList.setListener (this);
		this.finishedList.setMargins (1, BrowserTheme.headerPainter.getHeight(), 0, BrowserTheme.headerPainter.getHeight(), 2);

		// DownloadListener items are read by index until getItem returns null. Rows under 100
		// percent become TransferItems in taskList; the rest become DownloadItems in finishedList.
		int i = 0;
		UpdateInfo ui = DownloadListener.getInstance().getItem (i);
		DownloadItem downloadItem;
		while (null != ui)
		{
			if (ui.percent < 100)
			{
				TransferItem transferItem = new TransferItem (this, ui, null);
				taskList.add (transferItem);
			}
			else
			{
				downloadItem = new DownloadItem (this, ui, null);
				// Marks the file the static player is still playing, so its row offers pause after
				// the screen is rebuilt.
				if ( playingPath != null && playingPath.equalsIgnoreCase ( ui.description ) && player != null && player.getState() == Player.STARTED )
				{
					DownloadItem.setIcon (downloadItem, pauseIcon);
				}
				finishedList.add (downloadItem);
			}
			++i;
			ui = DownloadListener.getInstance().getItem (i);
		}

		pendingAction = -1;
	}

	public final void onShow()
	{
		super.setBackground (BrowserTheme.pageBackground, 4098);

		this.addWidget (this.taskList);

		if (this.taskList.getItemCount() > 0)
		{
			this.taskList.setSelectedIndex (0);
		}

		// finishedList starts one screen width to the right, off screen, so the sideways slide in
		// handleKey can bring it in.
		this.finishedList.x += AppManager.getWidth();
		this.addWidget (this.finishedList);

		if (this.finishedList.getItemCount() > 0)
		{
			this.finishedList.setSelectedIndex (0);
		}

		this.currentList = this.taskList;
		BrowserTheme.headerPainter.setTitle ("Задачи на скачивание");
		BrowserTheme.headerPainter.setSoftKeys (false, null, true, "Скачано");
		BrowserTheme.headerPainter.show(this, false, false);

		// From here on, download callbacks arrive in onDownloadChanged and onFileError until
		// onHide unregisters this screen.
		DownloadListener.getInstance().setListener (this);

		BrowserTheme.appState.setButtons (this, null, SoftKeyBar.closeIcon);

		// Options menu opened by the '#' key. Selections come back to onEvent as Popup events,
		// where ids 7, 8 and 9 navigate and 24 opens help.
		BrowserTheme.defaultStyle.clear();
		BrowserTheme.defaultStyle.addItem (5, BrowserTheme.commandLabels[5], -1, null, false);
		BrowserTheme.defaultStyle.addItem (6, BrowserTheme.commandLabels[6], -1, null, false);
		BrowserTheme.defaultStyle.addItem (7, BrowserTheme.commandLabels[7], -1, null, true);
		BrowserTheme.defaultStyle.addItem (8, BrowserTheme.commandLabels[8], -1, null, true);
		BrowserTheme.defaultStyle.addItem (4, BrowserTheme.commandLabels[4], -1, null, false);
		BrowserTheme.defaultStyle.addItem (9, BrowserTheme.commandLabels[9], -1, null, true);
		BrowserTheme.defaultStyle.addItem (1, BrowserTheme.commandLabels[1], -1, null, false);
		BrowserTheme.defaultStyle.addItem (10, BrowserTheme.commandLabels[10], -1, null, false);
		BrowserTheme.defaultStyle.addItem (24, BrowserTheme.commandLabels[24], -1, null, true);
		BrowserTheme.defaultStyle.setListener (this);

		// Item menu opened by the '1' key: 21 deletes the selected download, 22 deletes all of
		// them, and 23 shows where the file is saved.
		BrowserTheme.buttonStyle.clear();
		BrowserTheme.buttonStyle.addItem (21, BrowserTheme.commandLabels[21], -1, null, true);
		BrowserTheme.buttonStyle.addItem (22, BrowserTheme.commandLabels[22], -1, null, true);
		BrowserTheme.buttonStyle.addItem (23, BrowserTheme.commandLabels[23], -1, null, true);
		BrowserTheme.buttonStyle.setListener (this);

		super.setInputEnabled (true);

		HelpScreen.show (this, 2, 134217728);
	}

	public final void onHide()
	{
		// Listeners are dropped first so menu and download callbacks stop reaching a screen whose
		// lists are about to be nulled.
		BrowserTheme.buttonStyle.setListener (null);
		BrowserTheme.defaultStyle.setListener (null);
		BrowserTheme.headerPainter.setSoftKeys (false, null, false, null);
		
		DownloadListener.getInstance().setListener (null);

		// References are released so the lists and images can be collected; the static player and
		// playingPath are left as they are.
		this.taskList = null;
		this.finishedList = null;
		this.currentList = null;
		this.confirmDialog = null;

		this.bgImage = null;
		this.dimBg = null;
		this.progressImage = null;
		this.appIcon = null;
		this.musicIcon = null;
		this.otherIcon = null;
		this.picIcon = null;
		this.videoIcon = null;
		this.deleteIcon = null;
		this.failIcon = null;
		this.pauseIcon = null;
		this.startIcon = null;
		this.pendingIcon = null;

		HelpScreen.dispose();

		XBrowser.self.CleanupPrevScreen();
	}


    /**
     * Dispatches on the raw key code before the game action, so the back, '0', '3' and
     * Utils.BACK_KEY keys take precedence over any game action they might also map to.
     */
    public final void handleKey (int keyCode)
	{
		int action = KeyCodes.getGameAction (keyCode);

		// Key codes 48 and 51 are the MIDP '0' and '3' keys. The back key leaves pendingAction at -1,
		// which onEvent sends to the default browser screen.
		if ( keyCode == KeyCodes.backKey || keyCode == 48 || keyCode == 51)
		{
			// Actions above 10000 come from the number-key shortcuts
			if ( keyCode == 48 )
			{
				pendingAction = 10005;
			}
			else if ( keyCode == 51 )
			{
				pendingAction = 10012;
			}

			reloadLists();
		}
		else if (keyCode == Utils.BACK_KEY)
		{
			// Does the same as choosing 21 from the item menu: it remembers the choice and asks
			// for confirmation. With an empty list no dialog opens.
			dialogAction = 21;
			if (this.currentList.getItemCount() > 0)
			{
				String message = "Подтвердить удаление этой загрузки?";
				this.confirmDialog = Dialog.create (message, 1, "Удалить", 2, "Отмена", 2, this, "В то же самое время удалить файлы", false);
			}
		}
		else if (action == 8)
		{
			if (this.currentList == this.taskList && this.taskList.getItemCount() > 0)
			{
				// Fire on a transfer toggles it between started and paused.
				int i = this.taskList.getSelectedIndex();
				TransferItem ti = (TransferItem) this.taskList.getItem (i);

				if (TransferItem.isStopped (ti))
				{
					TransferItem.start (ti);
				}
				else
				{
					TransferItem.pause (ti);
				}
			}
			else if (this.currentList == this.finishedList && this.finishedList.getItemCount() > 0)
			{
				int i = this.finishedList.getSelectedIndex();
				DownloadItem di = (DownloadItem) this.finishedList.getItem (i);
				// Fire on a finished item opens pictures in the viewer and plays or pauses music;
				// any other kind of item does nothing.
				if ( DownloadItem.getIcon(di) != musicIcon )
				{
					if ( DownloadItem.getIcon(di) == picIcon )
					{
						FileConnection fc = null;
						DataInputStream dis = null;
						try
						{
							String fileName = DownloadItem.getInfo(di).description;
							dis = (fc = (FileConnection)Connector.open(fileName, Connector.READ)).openDataInputStream();

							Image image = null;

							// JPEG files go through the bounded decode with 640 as both limits;
							// other formats are decoded as they are.
							if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg"))
							{
								int maxWidth = 640;

								image = Image.decode (dis, "image/jpg", false, maxWidth, maxWidth);
							}
							else
							{
								image = Image.decode (dis);
							}

							this.imageViewer = new ImageViewer (image);
							this.imageViewer.setListener (this);
							this.imageViewer.show (this, false, false);

							Image oldbg = this.getBackground();

							// The lists stop taking focus while the viewer is up; onEvent restores
							// focus when the viewer closes.
							taskList.setFocusable(false);
							finishedList.setFocusable(false);

							this.setBackground (oldbg, 4097);

							// Returning here skips the music handling below.
							return;
						}
						catch ( Exception e )
						{
							Notifier.show ("Невозможно открыть файл", 4000);
						}
						finally
						{
							// The picture is decoded by now, so the file is let go either way.
							try
							{
								if ( dis != null )
								{
									dis.close();
								}
								if ( fc != null )
								{
									fc.close();
								}
							}
							catch ( Exception _e )
							{
							}
						}
					}
					return;
				}

				// Only one row shows the pause icon: every other row is reset to the start icon
				// before the selected one is toggled.
				for ( int j = 0; j < this.finishedList.getItemCount(); j++ )
				{
					if ( j != i )
					{
						DownloadItem other = (DownloadItem) this.finishedList.getItem(j);
						DownloadItem.setIcon(other, startIcon);
					}
				}

				// A start state icon means this file is not playing, so any earlier player is
				// released and this file is played.
				if (DownloadItem.getStateIcon(di) == startIcon)
				{
					String fileName = DownloadItem.getInfo(di).description;
					if (fileName != null)
					{
						if ( player != null )
						{
							try
							{
								player.stop();
								player.close();
								player = null;
							}
							catch ( Exception _e )
							{
							}
						}

						playingPath = fileName;
						// The MIME type comes from the file ending, in any letter case. For
						// example, "song.mid" gets audio/midi, "a.WAV" gets audio/x-wav, and every
						// other name is treated as audio/mpeg.
						String mimeType = "audio/mpeg";
						if ( fileName.toUpperCase().endsWith("WAV") )
						{
							mimeType = "audio/x-wav";
						}
						else if ( fileName.toUpperCase().endsWith("MID") )
						{
							mimeType = "audio/midi";
						}

						DataInputStream dis = null;

						try
						{
							FileConnection fc = (FileConnection) Connector.open (fileName, Connector.READ);

							dis = fc.openDataInputStream();

							player = Manager.createPlayer (dis, mimeType);

							// realize must come before getControl, because a Player's controls are
							// available only once it is realized.
							player.realize();

							VolumeControl vc = null;
							if ( (vc = (VolumeControl)player.getControl("VolumeControl")) != null )
							{
								vc.setLevel(100);
							}

							player.start();
						}
						catch (Exception e)
						{
							Notifier.show ("Невозможно открыть файл", 4000);
						}
					}
					DownloadItem.setIcon (di, pauseIcon);
				}
				else
				{
					// Pausing only stops the player; it stays open until the next track replaces
					// it.
					if ( player != null )
					{
						try
						{
							player.stop();
						}
						catch ( Exception _e )
						{
						}
					}
					DownloadItem.setIcon (di, startIcon);
				}
			}
		}
		else if (action == 1 || action == 6)
		{
			this.currentList.moveSelection (action == 6);
		}
		else
		if (action == 2 || action == 5)
		{
			// Action 5 slides finishedList in from the right and taskList out to the left; action
			// 2 does the reverse and brings back the taskList soft key.
			boolean toLeft = action == 5;
			String name = toLeft ? "Скачано" : "Задачи на скачивание";

			if (toLeft)
			{

				// For a screen width W and list width w, the target x centres the list at -W/2,
				// which is -W when w equals W. The last float is a quarter of the distance: with W
				// = w = 240 and x = 0, the list moves to -240 with -60.
				Transition t = new Transition (1, 2, taskList.x, taskList.y,
					- AppManager.getWidth()/2 - taskList.getWidth()/2, taskList.y, 10,
					(- (AppManager.getWidth()/2 + taskList.getWidth()/2 - taskList.x)) * 0.25f, 0);
				this.taskList.setAnimation (t);

				t = new Transition (1, 2, finishedList.x, finishedList.y,
					AppManager.getWidth()/2 - finishedList.getWidth()/2, finishedList.y, 10,
					(AppManager.getWidth()/2  - finishedList.getWidth()/2 - finishedList.x) * 0.25f, 0);
				this.finishedList.setAnimation (t);
				this.currentList = this.finishedList;
				BrowserTheme.headerPainter.setSoftKeys (true, "Назад", false, null);
			}
			else
			{
				Transition t = new Transition (1, 2, taskList.x, taskList.y,
					AppManager.getWidth()/2 - taskList.getWidth()/2, taskList.y, 10,
					(AppManager.getWidth()/2  - taskList.getWidth()/2 - taskList.x) * 0.25f, 0);
				this.taskList.setAnimation (t);

				// Sends finishedList back to its off-screen start. With W = w = 240 the target is
				// 360 - 120 = 240.
				t = new Transition (1, 2, finishedList.x, finishedList.y,
					AppManager.getWidth() * 3/2  - finishedList.getWidth()/2, finishedList.y, 10,
					(AppManager.getWidth() * 3/2  - finishedList.getWidth()/2 - finishedList.x) * 0.25f, 0);
				this.finishedList.setAnimation (t);
				this.currentList = this.taskList;
				BrowserTheme.headerPainter.setSoftKeys (false, null, true, "Скачано");
			}
			BrowserTheme.headerPainter.setTitle (name);
		}
		else if (keyCode == 35)
		{
			// Key code 35 ('#') opens the options menu; 49 ('1') opens the item menu, but only
			// when the current list has rows.
			BrowserTheme.drawCentered (BrowserTheme.defaultStyle, 8193);
		}
		else if (keyCode == 49)
		{
			if (this.currentList != null && this.currentList.getItemCount() > 0)
			{
				BrowserTheme.drawCentered (BrowserTheme.buttonStyle, 8193);
			}
		}
    }
    
	public final void keyRepeated (int keyCode)
	{
		int action = KeyCodes.getGameAction (keyCode);
		if (action == 1 || action == 6)
		{
			this.currentList.moveSelection (action == 6);
		}
	}

	/**
	 * Routes events by source. The header's 258 (after reloadLists) picks the next screen, the
	 * confirm dialog's 258 runs the deletion, the viewer's 258 undoes the picture view, and popup
	 * events carry the chosen menu id.
	 */
	public final void onEvent (Widget source, int eventType, Object eventData, int id)
	{
		if (source == BrowserTheme.headerPainter && eventType == 258)
		{
			// Unregistered at once so that a later header event cannot navigate a second time.
			BrowserTheme.headerPainter.setListener (null);

			if ( pendingAction < 10000 )
			{
				// For example, pendingAction 8 opens browser mode 4, 9 opens search, and -1 or any
				// other value below 10000 falls through to mode 0.
				if (this.pendingAction == 7)
				{
					XBrowser.self.gotoBookmarksScreen();
					return;
				}
				if (pendingAction == 8)
				{
					XBrowser.self.gotoBrowserScreen (4, null, 0);
					return;
				}
				if ( pendingAction == 9 )
				{
					XBrowser.self.gotoSearchScreen();
				}
				else
				{
					XBrowser.self.gotoBrowserScreen (0, "", 0);
				}
				return;
			}
			// 10005 maps to browser mode 1 and 10012 to mode 3; any other value of 10000 or more
			// leaves the screen where it is.
			if ( (pendingAction - 10000) == 5 )
			{
				XBrowser.self.gotoBrowserScreen (1, "", 0);
				return;
			}
			if ( (pendingAction - 10000) == 12 )
			{
				XBrowser.self.gotoBrowserScreen (3, null, 0);
				return;
			}
		}
		else if (source == this.confirmDialog && eventType == 258)
		{
			// Result 1 is the "Удалить" button the dialog was created with; any other answer only
			// drops the dialog.
			if (this.confirmDialog.getResult() == 1)
			{
				// Deletions on taskList use deleteFile or cancelAll, those on finishedList use
				// deleteFile or clearFinished, and the affected rows are then removed from the
				// list shown.
				if (this.currentList == this.taskList)
				{
					if ( dialogAction == 21 )
					{
						int i = this.taskList.getSelectedIndex();
						TransferItem ti = (TransferItem) this.taskList.getItem (i);
						// isChecked() forwards the dialog's extra option, which was created with
						// false.
						DownloadListener.getInstance().deleteFile (TransferItem.getTransfer(ti).name, this.confirmDialog.isChecked());
						this.taskList.remove (ti);
					}
					else if ( dialogAction == 22 )
					{
						DownloadListener.getInstance().cancelAll (this.confirmDialog.isChecked());
						this.taskList.removeAll();
					}
				}
				else if (this.currentList == this.finishedList)
				{
					if ( dialogAction == 21 )
					{
						int i = this.finishedList.getSelectedIndex();
						DownloadItem di = (DownloadItem) this.finishedList.getItem (i);
						DownloadListener.getInstance().deleteFile (DownloadItem.getInfo(di).name, this.confirmDialog.isChecked());
						this.finishedList.remove (di);
					}
					else if ( dialogAction == 22 )
					{
						DownloadListener.getInstance().clearFinished (this.confirmDialog.isChecked());
						this.finishedList.removeAll();
					}
				}
			}
			// Cleared for every answer, so a later dialog event is not matched to this one.
			this.confirmDialog = null;
		}
		else
		if (source == this.imageViewer && eventType == 258)
		{
		    // Undoes the picture view: the background goes back to pageBackground with flag 4098,
		    // as in onShow, and both lists take focus again.
		    this.imageViewer = null;
		    this.setBackground (BrowserTheme.pageBackground, 4098);
		    this.taskList.setFocusable(true);
		    this.finishedList.setFocusable(true);
		}
	    else if (source instanceof Popup)
	    {
			if (eventType == 259)
			{
				switch (id)
				{
					case 7:
					case 8:
					case 9:
						// Navigation choices are stored for onEvent's header branch and acted on
						// once reloadLists has slid the header away.
						this.pendingAction = id;
						reloadLists();
					return;
					case 21:
					case 22:
						dialogAction = id;
						// With an empty list no dialog opens, and the stored id has no effect.
						if (this.currentList.getItemCount() > 0)
						{
							String message = id == 21 ? "Подтвердить удаление этой загрузки?" : "Подтвердить удаление всех загрузок?";
							this.confirmDialog = Dialog.create (message, 1, "Удалить", 2, "Отмена", 2, this, "В то же самое время удалить файлы", false);
						}
						return;
					case 23:
						if (this.currentList.getItemCount() > 0)
						{
							// Shows where the selected file is saved, read from the description of
							// its transfer record.
							String path = null;
							if (this.currentList == this.taskList)
							{
								TransferItem ti = (TransferItem) this.taskList.getItem (this.taskList.getSelectedIndex());
								path = TransferItem.getTransfer(ti).description;
							}
							else if (this.currentList == this.finishedList)
							{
								DownloadItem di = (DownloadItem) this.finishedList.getItem (this.finishedList.getSelectedIndex());
								path = DownloadItem.getInfo(di).description;
							}
							if (path != null)
							{
								Notifier.show (new StringBuffer().append ("Сохранить в:").append (path).toString(), 5000);
							}
						}
						return;
					case 24:
						HelpScreen.show (this, 1, 0);
						return;
				}
			}
			else if (eventType == 257)
			{
				// Events 257 and 16385 switch the soft bar between select-and-close and close
				// only.
				BrowserTheme.appState.setButtons (this, SoftKeyBar.selectIcon, SoftKeyBar.closeIcon);
			}
			else if (eventType == 16385)
			{
				BrowserTheme.appState.setButtons (this, null, SoftKeyBar.closeIcon);
			}
		}
	}

	/**
	 * Synchronized with onFileError. The item is matched by identity of its transfer's downloader field
	 * against the reporting downloader.
	 */
	public final synchronized void onDownloadChanged (SliceDownloader source)
	{
		for (int i = 0; i < this.taskList.getItemCount(); ++i)
		{
			TransferItem ti = (TransferItem) this.taskList.getItem (i);
			if (TransferItem.getTransfer (ti).downloader != null)
			{
				if ( TransferItem.getTransfer(ti).downloader == source )
				{
					// When refresh returns true, the row leaves taskList and a DownloadItem built
					// from the same record goes to the top of finishedList, selected there if
					// nothing was selected before.
					if ( TransferItem.refresh (ti) )
					{
						this.taskList.remove (ti);

						DownloadItem di = new DownloadItem (this, TransferItem.getTransfer(ti), null);
						this.finishedList.insert (di, 0);

						if (this.finishedList.getSelectedIndex() == -1)
						{
							this.finishedList.setSelectedIndex (0);
						}
					}
				}
			}
		}
	}

	public final synchronized void onFileError (SliceDownloader source, int error)
	{
		// Refreshes the failing transfer's row, then shows a message for error codes 0 to 4; any
		// other code only refreshes the row.
		for (int i = 0; i < this.taskList.getItemCount(); ++i)
		{
			TransferItem ti = (TransferItem) this.taskList.getItem (i);
			if (TransferItem.getTransfer (ti).downloader != null)
			{
				if (TransferItem.getTransfer (ti).downloader == source)
				{
					TransferItem.refresh (ti);
					if (error == 1)
					{
						Notifier.show ("Ошибка работы с файлом", 4000);
					}
					else if (error == 2 || error == 0)
					{
						Notifier.show ("Не удается загрузить ссылку", 4000);
					}
					else if (error == 3)
					{
						Notifier.show ("Ссылка для загрузки в", 4000);
					}
					else if (error == 4)
					{
						Notifier.show ("Неверная ссылка", 4000);
					}
				}
			}
		}
	}


	/**
	 * Prepares to leave the screen. Input is turned off and widgets are removed so nothing reacts
	 * during the slide, taskList is emptied, and the header slides with this screen as listener,
	 * so its 258 event in onEvent runs the navigation chosen in pendingAction.
	 */
	private void reloadLists()
	{
		this.setInputEnabled (false);

        BrowserTheme.appState.close();
		this.removeAllWidgets();

        taskList.removeAll();

		BrowserTheme.headerPainter.setListener (this);
		BrowserTheme.headerPainter.slide(true);
	}

	/**
	 * Truncates rather than rounds, to at most two decimals. For example, 3.14159 gives intPart 3
	 * and a fraction string starting "0.14", whose characters 2 to 4 give "3.14"; 2.0 gives "0.0"
	 * and so "2.0".
	 */
	private static String formatFloat (float f)
	{
		int intPart = (int)f;
		f -= intPart;
		// Below 0.001 Float.toString writes E notation; those digits truncate to zero anyway.
		String fractionSubstring = Float.toString (f < 0.001f ? 0 : f);
		int len = fractionSubstring.length();
		int fractionEnd = Math.min (4, len);

		return new StringBuffer().append (Integer.toString (intPart)).append (".").append (fractionSubstring.substring (2, fractionEnd)).toString();
	}

	static Image getDimBg (DownloadScreen screen)
	{
		return screen.dimBg;
	}

	/**
	 * Returns the same text as formatFloat for value, so at most two decimals.
	 */
	static String formatNumber (DownloadScreen screen, float value, int digits)
	{
		return formatFloat (value);
	}

	/**
	 * Sizes under 1 MiB are shown in K and larger ones in M, both through formatFloat. For
	 * example, 1536 bytes give "1.5K" and 3145728 bytes give "3.0M".
	 */
	static String formatSize (DownloadScreen screen, long size)
	{
		return size < ( 1024.0f * 1024.0f ) ? new StringBuffer().append (formatFloat (size / 1024f)).append ("K").toString() : new StringBuffer().append (formatFloat (size / (1024f * 1024f))).append ("M").toString();
	}

	/**
	 * Static accessors for the icons and images, taking the screen instance explicitly.
	 */
	static Image getDeleteIcon (DownloadScreen screen)
	{
		return screen.deleteIcon;
	}

	static Image getPauseIcon (DownloadScreen screen)
	{
		return screen.pauseIcon;
	}

	static Image getStartIcon (DownloadScreen screen)
	{
		return screen.startIcon;
	}

	static Image getPendingIcon (DownloadScreen screen)
	{
		return screen.pendingIcon;
	}

	static Image getFailIcon (DownloadScreen screen)
	{
		return screen.failIcon;
	}

	static Image getVideoIcon (DownloadScreen screen)
	{
		return screen.videoIcon;
	}

	static Image getMusicIcon (DownloadScreen screen)
	{
		return screen.musicIcon;
	}

	static Image getPicIcon (DownloadScreen screen)
	{
		return screen.picIcon;
	}

	static Image getAppIcon (DownloadScreen screen)
	{
		return screen.appIcon;
	}

	static Image getOtherIcon (DownloadScreen screen)
	{
		return screen.otherIcon;
	}

	static Image getBgImage (DownloadScreen screen)
	{
		return screen.bgImage;
	}

	static Image getProgressImage (DownloadScreen screen)
	{
		return screen.progressImage;
	}

	/**
	 * Offsets for drawing progressImage centred on dimBg.
	 */
	static int getProgressOffsetX (DownloadScreen screen)
	{
		return screen.progressOffsetX;
	}

	static int getProgressOffsetY (DownloadScreen screen)
	{
		return screen.progressOffsetY;
	}
}
