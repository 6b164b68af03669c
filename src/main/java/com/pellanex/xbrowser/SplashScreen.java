/*
 * Shows a splash screen, loads theme, settings and build config on a scheduled event, and then
 * either moves on to the browser screen or first runs a registration request. Scheduler events
 * sent back to this screen carry the flow: one loads, one starts registration, one is the
 * registration timeout and one opens the browser screen. Registration runs a RegistrationTask on
 * its own thread. Its success and failure callbacks, the timeout and the retry dialog each end by
 * scheduling either another registration or the browser switch. Keys do nothing until ready is
 * set, after which game action 8 jumps straight to the browser screen.
 */
package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.BuildConfig;
import unnamed.Dialog;
import unnamed.AppScreen;
import unnamed.DialogListener;
import unnamed.SchedulerListener;
import unnamed.Image;
import unnamed.ImageItem;
import unnamed.KeyCodes;
import unnamed.RegistrationTask;
import unnamed.Scheduler;
import unnamed.Settings;
import unnamed.TextLine;
import unnamed.Widget;

public final class SplashScreen extends AppScreen implements SchedulerListener, ActionListener, DialogListener {
	private ImageItem[] logos;
	private TextLine[] labels;
	private RegistrationTask registrationTask;
	private Dialog dialog;
	private boolean ready = false;

	public SplashScreen() {
		super(30);
		// Input stays off until loading or registration finishes; it is enabled together with
		// setting ready.
		super.setInputEnabled(false);
		this.logos = new ImageItem[2];
		this.logos[0] = new ImageItem(0, Image.load("/about/product_logo_large.png"));
		this.logos[1] = new ImageItem(0, Image.load("/about/product_powered.png"));
		this.labels = new TextLine[3];
		this.labels[0] = new TextLine(0, "GO браузер", BrowserTheme.anchor1Size0, 16777215);
		this.labels[1] = new TextLine(0, "PhoneClub.example Присоединяйся!", BrowserTheme.anchor0Size8, 16777215);
		this.labels[2] = new TextLine(0, "Загружаю...", BrowserTheme.anchor0Size8, 16777215);
	}

	public final void onShow() {
		this.setBackgroundColor(0);
		this.logos[1].x = (AppManager.getWidth() - this.logos[1].getWidth()) / 2;
		this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
		this.labels[1].x = (AppManager.getWidth() - this.labels[1].getWidth()) / 2;
		this.labels[0].x = (AppManager.getWidth() - this.labels[0].getWidth()) / 2;
		this.logos[0].x = (AppManager.getWidth() - this.logos[0].getWidth()) / 2;
		// Layout runs from the bottom up: on a 320-pixel screen a 30-pixel powered logo sits at
		// 280, a 15-pixel status line at 241, a 15-pixel second label at 218, a 20-pixel title at
		// max(161, 160) = 161 and an 80-pixel logo at 68.
		this.logos[1].y = AppManager.getHeight() - this.logos[1].getHeight() - 10;
		this.labels[2].y = this.logos[1].y - this.labels[2].getHeight() - 24;
		this.labels[1].y = this.labels[2].y - this.labels[1].getHeight() - 8;
		// The title's top is kept at or below half the screen height.
		this.labels[0].y = Math.max(this.labels[2].y - this.labels[0].getHeight() - 60, AppManager.getHeight() / 2);
		this.logos[0].y = this.labels[0].y - this.logos[0].getHeight() - 13;
		this.addWidget(this.logos[0]);
		this.addWidget(this.logos[1]);
		this.addWidget(this.labels[0]);
		this.addWidget(this.labels[1]);
		this.addWidget(this.labels[2]);
		// Loading happens in the event scheduled here, not in onShow itself.
		Scheduler.schedule(2, 16385, 2L, true, this);
	}

	public final void onHide() {
		// All four event ids are cancelled, so no load, registration, timeout or browser switch
		// fires after the screen is hidden.
		Scheduler.cancel(this, 16385);
		Scheduler.cancel(this, 16386);
		Scheduler.cancel(this, 16387);
		Scheduler.cancel(this, 16388);
		this.removeAllWidgets();
		this.logos = null;
		this.labels = null;
		this.registrationTask = null;
		this.dialog = null;
		XBrowser.self.CleanupPrevScreen();
	}

	public final void handleKey(int keyCode) {
		if (this.ready && KeyCodes.getGameAction(keyCode) == 8) {
			XBrowser.self.gotoBrowserScreen(0, "", 0);
		}

	}

	public final void onEvent(SchedulerListener source, int eventId) {
		if (source != this) {
			return;
		}

		if (eventId == 16385) {
			try {
				BrowserTheme.loadImages();
				Settings.load();
				(new BuildConfig()).load();
				BrowserTheme.applyTheme(Settings.themeColor);
			} catch (Exception error) {
				error.printStackTrace();
			}

			// An unregistered install starts registration through a separate event, while a
			// registered one goes straight to the timed browser switch.
			if (!Settings.registered) {
				Scheduler.schedule(1, 16387, 500L, true, this);
				this.labels[2].setText("Пожалуйста, подождите ...");
				this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
				return;
			}

			this.labels[2].setText("Работаю...");
			this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
			Scheduler.schedule(1, 16386, 4000L, true, this);
			this.setInputEnabled(true);
			this.ready = true;
			return;
		}

		if (eventId == 16386) {
			try {
				XBrowser.self.gotoBrowserScreen(0, "", 0);
			} catch (Exception error) {
				error.printStackTrace();
			}

			return;
		}

		if (eventId == 16387) {
			this.startRegistration();
			return;
		}

		if (eventId == 16388) {
			if (this.registrationTask != null) {
				this.registrationTask.cancel(null);
			}

			// The timeout is reported through the failure path, and passing the current task lets
			// the staleness check in onRegistrationFailed pass.
			this.onRegistrationFailed(this.registrationTask, "Тайм-аут сети");
		}

	}

	private void startRegistration() {
		// Re-arming the timeout on each call gives every retry its full wait, and clearing
		// registrationTask makes callbacks from an earlier task fail the staleness check.
		Scheduler.cancel(this, 16388);
		this.registrationTask = null;
		Scheduler.schedule(1, 16388, 50000L, true, this);
		this.labels[2].setText("Пожалуйста, подождите ...");
		this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
		if (this.registrationTask != null) {
			this.registrationTask = null;
		}

		String deviceId = null;

		try {
			// The platform code picks which system property supplies the device identifier; other
			// platforms, or any exception, fall back to Utils.generateId().
			if (KeyCodes.getPlatform() == 4100) {
				deviceId = System.getProperty("com.nokia.mid.imei");
			} else if (KeyCodes.getPlatform() == 4102) {
				deviceId = System.getProperty("com.sonyericsson.imei");
			} else if (KeyCodes.getPlatform() == 4103) {
				deviceId = System.getProperty("IMEI");
			} else {
				deviceId = Utils.generateId();
			}
		} catch (Exception error) {
			deviceId = Utils.generateId();
		}

		String uid = Integer.toString(Settings.userId);
		StringBuffer buf = new StringBuffer();
		// The check URL is built from the server host, build config fields, the user id and the
		// stored tj fields, with each value appended as it is.
		buf.append("http://");
		buf.append(Settings.serverHost);
		buf.append("/xmedia/check.php?s=");
		buf.append(BuildConfig.sourceId);
		buf.append("&n=");
		buf.append(BuildConfig.name);
		buf.append("&a=");
		buf.append(BuildConfig.app);
		buf.append("&u=");
		buf.append(uid);
		buf.append("&i=");
		buf.append(deviceId);
		buf.append("&al=");
		buf.append(BuildConfig.alias);
		buf.append("&bn=");
		buf.append(BuildConfig.buildNumber);
		buf.append("&tjp=");
		buf.append(Settings.tjPlatform);
		buf.append("&tja=");
		buf.append(Settings.tjAppId);
		buf.append("&tjw=");
		buf.append(Settings.tjWidth);
		buf.append("&tjad=");
		buf.append(Settings.tjAdId);
		String url = buf.toString();
		this.registrationTask = new RegistrationTask(url, this);
		(new Thread(this.registrationTask)).start();
	}

	public final void onRegistrationFailed(RegistrationTask source, String reason) {
		// A callback from a task that has since been replaced or cleared is dropped.
		if (source != this.registrationTask) {
			return;
		}

		Scheduler.cancel(this, 16388);
		// With no user id yet, the reason is shown along with a retry dialog; with a stored id,
		// the failure is handled as a success.
		if (Settings.userId == -1) {
			this.labels[2].setText(reason);
			this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
			this.setInputEnabled(true);
			this.dialog = null;
			this.dialog = Dialog.create("Превышен тайм-аут сети, попытаться повторно?", 1, "Повторить", 2, "Отмена", 1, this, null, false);
		} else {
			this.onRegistrationSucceeded(this.registrationTask);
			// This runs after onRegistrationSucceeded, so this text replaces the status message it
			// set.
			this.labels[2].setText("profile failed, but reg ok");
			this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
		}

	}

	public final void onRegistrationSucceeded(RegistrationTask source) {
		if (source != this.registrationTask) {
			return;
		}

		Settings.tjPlatform = 1;
		Settings.tjAppId = 1;
		Settings.tjWidth = 1;
		// registered is set only for a positive id, yet the browser switch below is scheduled
		// either way.
		Settings.userId = RegistrationTask.getUserId();
		if (Settings.userId > 0) {
			Settings.registered = true;
		}

		Scheduler.cancel(this, 16388);
		this.labels[2].setText("Загрузка главной...");
		this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
		Scheduler.schedule(1, 16386, 2000L, true, this);
		this.setInputEnabled(true);
		this.ready = true;
	}

	public final void onEvent(Widget source, int command, Object data, int id) {
		// Only command 258 from the current dialog is handled: result 1 retries registration, and
		// any other result goes on to the browser screen.
		if (source == this.dialog && command == 258) {
			if (this.dialog.getResult() == 1) {
				this.startRegistration();
			} else {
				this.labels[2].setText("Загружаем домашнюю страницу");
				this.labels[2].x = (AppManager.getWidth() - this.labels[2].getWidth()) / 2;
				Scheduler.schedule(1, 16386, 2000L, true, this);
				this.setInputEnabled(true);
				this.ready = true;
			}
		}

	}
}
