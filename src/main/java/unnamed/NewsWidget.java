/*
 * Home-screen news panel: a scrolling Form lists headlines, a photo with caption, channel news and
 * navigation links taken from NewsData.getCurrent(), with the shared address field reused as a
 * last-update line. onEnter starts a NewsFetcher on its own thread and runs the spinner;
 * onFeedStored rebuilds the list, setImage places the downloaded photo, and onFeedFailed stops the
 * spinner. viewState chooses whether keys go to the list (1) or stay in the header (0), where
 * action 8 triggers a reload; spinnerFrame is -1 when idle, otherwise the current frame of a
 * 12-frame animation.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.BrowserHomeScreen;
import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

/**
 * 新闻插件界面类
 * 负责网络拉取数据并显示新闻正文和图片
 */
public final class NewsWidget extends HomeWidget implements ActionListener {

	/** 新闻内容列表 */
	private Form newsList;

	/** 当前显示的新闻图片 */
	private ImageBlock imageItem;

	/** 网络数据获取对象 */
	private NewsFetcher fetchTask;

	/** 当前视图层级：0 - 标题层，1 - 新闻内容层 */
	private int viewState;

	/** 加载动画帧计数器 */
	private int spinnerFrame;

	public NewsWidget(int index) {
		super(296);
		// Width is taken from the first border frame image; height is fixed at 296, the same value
		// passed to super.
		this.setSize(BrowserHomeScreen.frameImages[0].getWidth(), 296);
		this.icon = Image.load("/widget/icon/icon_news.png");

		this.newsList = new Form(10, 40, this.width - 20, 241, true);
		this.newsList.paddingX = 4;
		this.newsList.paddingY = 4;
		this.newsList.setListener(this);
		this.newsList.setBackgroundColor(0xFFFFFFFF);
		this.add(this.newsList);

		// The address field is a shared static component; it stays hidden until viewState becomes
		// 0.
		BrowserHomeScreen.addressField.setVisible(false);
		this.add(BrowserHomeScreen.addressField);
		// Starts in the list view with no load running.
		this.viewState = 1;
		this.spinnerFrame = -1;
		this.imageItem = null;

		this.setVisible(false);
	}

	@Override
	public final void onEnter() {
		// reloadNews reads spinnerFrame to decide whether the photo slot becomes a loading image
		// block, so it is set before the task starts.
		this.spinnerFrame = 0;

		if (Utils.checkMemory()) {
			this.spinnerFrame = -1;
			return;
		}

		// A new task is created on each call and replaces the previous fetchTask reference.
		this.fetchTask = new NewsFetcher(this);
		new Thread(this.fetchTask).start();
	}

	@Override
	public final void onExit() {
		if (this.screen != null) {
			this.screen.setKeyHandler(null);
		}

		if (this.fetchTask != null) {
			// The task may still be running; it is asked to clear its listener rather than being
			// stopped.
			this.fetchTask.clearListener(null);
		}
	}

	@Override
	public final boolean onKeyPressed(int keyCode) {
		boolean handled = false;
		int action = KeyCodes.getGameAction(keyCode);

		switch (action) {
		default:
			// Back while loading only stops the spinner; fetchTask is left untouched.
			if (keyCode == KeyCodes.backKey && this.spinnerFrame >= 0) {
				this.spinnerFrame = -1;
				handled = true;
			}
			break;

		case 1:
		case 6:
			// In viewState 0 only action 6 returns keys to the list; action 1 is consumed without
			// effect.
			if (this.viewState == 0) {
				if (action == 6) {
					this.viewState = 1;
					this.newsList.setInactive(false);
				}
			} else if (this.viewState == 1) {
				this.newsList.onKeyPressed(keyCode);
			}

			// The status line is shown exactly while viewState is 0.
			BrowserHomeScreen.addressField.setVisible(this.viewState == 0);
			handled = true;
			break;

		case 8:
			// Reloads when in viewState 0 or when the list is empty; otherwise, in viewState 1,
			// the key goes to the list. Example: viewState 1 with 0 items makes the condition
			// false and calls onEnter.
			if ((this.viewState != 0) && ((this.viewState != 1) || (this.newsList.getItemCount() != 0))) {
				if (this.viewState == 1) {
					handled = this.newsList.onKeyPressed(keyCode);
				}
			} else {
				this.onEnter();
				handled = true;
			}
			break;
		}

		return handled;
	}

	@Override
	public final boolean onKeyReleased(int keyCode) {
		boolean handled = false;
		int action = KeyCodes.getGameAction(keyCode);

		// Mirrors onKeyPressed for actions 1 and 6 so press and release leave the same state.
		switch (action) {
		case 1:
		case 6:
			if (this.viewState == 0) {
				if (action == 6) {
					this.viewState = 1;
					this.newsList.setInactive(false);
				}
			} else if (this.viewState == 1) {
				this.newsList.onKeyReleased(keyCode);
			}

			BrowserHomeScreen.addressField.setVisible(this.viewState == 0);
			handled = true;
			break;
		}

		return handled;
	}

	@Override
	public final boolean onKeyRepeat(int keyCode) {
		switch (KeyCodes.getGameAction(keyCode)) {
		case 1:
		case 6:
			if (this.viewState == 1) {
				this.newsList.onKeyRepeat(keyCode);
			}
			break;
		}

		// Repeats are always reported as handled, even when not forwarded.
		return true;
	}

	@Override
	public final void applyTheme() {
		// The list is built from stored data only when it is empty, so showing the widget again
		// keeps the current list.
		if (this.newsList.getItemCount() <= 0) {
			this.reloadNews();
		}
		this.setVisible(true);
	}

	@Override
	public final void restoreTheme() {
		BrowserHomeScreen.addressField.setVisible(false);
	}

	@Override
	public final String getTitle() {
		// In the list view the title is the focused item's link; in viewState 0 it is empty.
		return (this.viewState != 1) ? "" : this.newsList.getFocusedLink();
	}

	@Override
	public final String getSubtitle() {
		return (this.viewState != 1) ? null : this.newsList.getFocusedText();
	}

	@Override
	public final void onEvent(Widget source, int event, Object data, int index) {
		if (source == this.newsList) {
			// From the list, 0x4004 with a negative index switches to viewState 0: the list goes
			// inactive and the status line appears.
			if (event == 0x4004) {
				if (index < 0) {
					this.viewState = 0;
					this.newsList.setInactive(true);
					BrowserHomeScreen.addressField.setVisible(true);
				}
			} else if (event == 0x103 && this.listener != null) {
				// Event 0x103 is passed on to this widget's own listener with the widget as
				// source.
				this.listener.onEvent(this, 0x103, data, index);
			}
		}
	}

	public final void onFeedFailed() {
		this.spinnerFrame = -1;

		if (this.imageItem != null) {
			// The image block created while loading is cancelled.
			this.imageItem.onCancel();
		}

		this.fetchTask = null;
		this.repaint();
	}

	public final void onFeedStored() {
		// When the memory check is true nothing is rebuilt and the old list stays.
		if (Utils.checkMemory()) {
			return;
		}

		this.reloadNews();
		this.repaint();
	}

	/**
	 * 设置新闻图片
	 */
	public final void setImage(Image image) {
		if (image != null) {
			int imgW = image.getWidth();
			int imgH = image.getHeight();
			// The photo must fit inside the list minus 10 pixels each way; the aspect ratio is
			// kept by comparing imgW/imgH with maxW/maxH through cross products. Example: 400x300
			// into 200x231 gives 400*231 > 200*300, so width limits it and the result is 200x150.
			int maxW = this.newsList.getWidth() - 10;
			int maxH = this.newsList.getHeight() - 10;

			// If the check is true the method returns before clearing the spinner or fetchTask.
			if (Utils.checkMemory()) {
				return;
			}

			if (imgW > maxW || imgH > maxH) {
				if (imgW * maxH > maxW * imgH) {
					image = image.resize(maxW, maxW * imgH / imgW).setQuality(2).build();
				} else {
					image = image.resize(imgW * maxH / imgH, maxH).setQuality(2).build();
				}
			}

			if (this.imageItem != null) {
				this.imageItem.onImage(image);
			}
		}

		// Even a null image ends the load: the spinner stops and the task reference is dropped.
		this.spinnerFrame = -1;
		this.fetchTask = null;
		this.repaint();
	}

	protected final boolean animate() {
		boolean redraw = false;
		if (this.spinnerFrame >= 0) {
			// Frames run 0..11 and wrap; returning true asks for a repaint while loading.
			this.spinnerFrame = (this.spinnerFrame + 1) % 12;
			redraw = true;
		}
		return redraw;
	}

	protected final void paint(Graphics g) {
		Utils.drawBorder(g, 0, 0, this.height, BrowserHomeScreen.frameImages, false);

		g.setColor(0x00FFFFFF);
		this.icon.draw(g, 16, 21, 6);

		BrowserTheme.anchor0Size8.drawString(g, "\u0421\u0435\u0433\u043E\u0434\u043D\u044F\u0448\u043D\u0438\u0435 \u043D\u043E\u0432\u043E\u0441\u0442\u0438", 40, 21, 6);

		// The label width is needed even while loading, to place the spinner at the label's
		// midpoint.
		int updateTextWidth = BrowserTheme.anchor0Size8.stringWidth("\u041E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0435");

		if (this.spinnerFrame >= 0) {
			Image busyIcon = BrowserTheme.busyIcon;
			// Frames sit side by side in a strip of square cells as wide as the icon is tall, so
			// frame n starts at n * height; x = width - 16 - labelWidth / 2 is the middle of a
			// label ending at width - 16.
			busyIcon.drawRegion(g, this.spinnerFrame * busyIcon.getHeight(), 0,
					busyIcon.getHeight(), busyIcon.getHeight(), 0,
					this.width - 16 - updateTextWidth / 2, 21, 3);
		} else {
			g.setColor((this.viewState != 0) ? BrowserHomeScreen.dimColor : BrowserHomeScreen.backgroundColor);
			BrowserTheme.anchor0Size8.drawString(g, "\u041E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0435", this.width - 16, 21, 10);
		}

		// An empty list shows a centred placeholder message over the list area.
		if (this.newsList.getItemCount() <= 0) {
			g.setColor((this.viewState != 1) ? BrowserHomeScreen.dimColor : BrowserHomeScreen.backgroundColor);
			BrowserTheme.anchor0Size0.drawString(g,
					"<\u041F\u043E\u0436\u0430\u043B\u0443\u0439\u0441\u0442\u0430, \u043D\u0430\u0436\u043C\u0438\u0442\u0435 \u043A\u043D\u043E\u043F\u043A\u0443 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u044F>",
					this.width / 2, this.newsList.y + this.newsList.getHeight() / 2, 3);
		}

		// Theme holds global values read while children paint; they are set here on every paint.
		Theme.color = 0x00FFFFFF;
		Theme.offset = 0;
		Theme.enabled = true;
		this.paintChildren(g);
	}

	/**
	 * Retries once after gc. Only if memory is still low after gc does it show a warning and
	 * return true, so callers stop building.
	 */
	private static boolean isMemoryLow() {
		boolean lowMemory = false;

		if (!Utils.hasFreeMemory()) {
			Runtime.getRuntime().gc();

			if (!Utils.hasFreeMemory()) {
				lowMemory = true;
				String warning = "\u041F\u0430\u043C\u044F\u0442\u044C \u043F\u0435\u0440\u0435\u043F\u043E\u043B\u043D\u0435\u043D\u0430, \u0437\u0430\u043A\u0440\u043E\u0439\u0442\u0435 \u043D\u0435\u043A\u043E\u0442\u043E\u0440\u044B\u0435 \u043E\u043A\u043D\u0430";
				Notifier.show(warning, 4000);
			}
		}

		return lowMemory;
	}

	/**
	 * 重新加载新闻内容
	 */
	private void reloadNews() {
		// The old image block is dropped first, so setImage has nothing to fill until a rebuild
		// adds a new one.
		this.imageItem = null;
		this.newsList.clear();
		// The status text starts as a placeholder and is only replaced once the whole list has
		// been built.
		BrowserHomeScreen.addressField.setText("\u041F\u043E\u0441\u043B\u0435\u0434\u043D\u0435\u0435 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0435: \u043D\u0435 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u043E");

		if (Utils.checkMemory()) {
			return;
		}

		NewsData ctx = NewsData.getCurrent();
		// Without current data, or with a null pictureUrl, the list stays empty and paint shows
		// the placeholder message.
		if (ctx == null || ctx.pictureUrl == null) {
			// 无新闻数据时跳过列表构建
		} else {
			this.newsList.addText("\u041D\u043E\u0432\u043E\u0441\u0442\u0438", BrowserTheme.anchor0Size16, BrowserHomeScreen.focusColor, 16, 0, null);

			int idx;
			// Loops run to count, not to the array length; entries with a null title are skipped.
			for (idx = 0; idx < ctx.headlines.count; ++idx) {
				String title = ctx.headlines.titles[idx];
				String url = ctx.headlines.links[idx];

				// A true result stops the build mid-way, leaving a partial list, the placeholder
				// status, the status position unchanged and no repaint.
				if (isMemoryLow()) {
					return;
				}

				if (title != null) {
					this.newsList.addText(title, BrowserTheme.anchor0Size8, 0x00FFFFFF, 16, 6, url);
				}
			}

			this.newsList.addText("\u0424\u043E\u0442\u043E \u043D\u043E\u0432\u043E\u0441\u0442\u0438", BrowserTheme.anchor0Size16, BrowserHomeScreen.focusColor, 16, 10, null);

			// While a load is running the photo slot is a placeholder block for setImage to fill;
			// otherwise the photo is read from the stored record.
			if (this.spinnerFrame != -1) {
				this.imageItem = this.newsList.addImageBlock(null, 0, 0, 0, 16, 6, 0x00F0F0F0, ctx.photoLink);
				this.imageItem.setListener(this.newsList);
				this.imageItem.onStart();
				this.imageItem.disableAutoLoad(false);
			} else {
				if (isMemoryLow()) {
					return;
				}

				Image newsPic = null;
				byte[] data = Utils.readRecord("X_NEWS_PIC", false);
				if (null != data) {
					newsPic = Image.decode(new ByteArrayInputStream(data));
					System.gc();
				}

				// With no stored record or a null decode, the shared failure image is shown
				// instead.
				if (newsPic == null) {
					this.newsList.addImage(ImageBlock.failImage, 16, 6, 0x00F0F0F0, ctx.photoLink);
				} else {
					int picW = newsPic.getWidth();
					int picH = newsPic.getHeight();
					int maxW = this.newsList.getWidth() - 10;
					int maxH = this.newsList.getHeight() - 10;

					if (Utils.checkMemory()) {
						return;
					}

					// Same fit-inside scaling as in setImage.
					if (picW > maxW || picH > maxH) {
						if (picW * maxH > maxW * picH) {
							newsPic = newsPic.resize(maxW, maxW * picH / picW).setQuality(2).build();
						} else {
							newsPic = newsPic.resize(picW * maxH / picH, maxH).setQuality(2).build();
						}
					}

					this.newsList.addImage(newsPic, 16, 6, 0x00F0F0F0, ctx.photoLink);
				}
			}

			if (ctx.photoCaption != null) {
				this.newsList.addText(ctx.photoCaption, BrowserTheme.anchor0Size8, 0x00FFFFFF, 16, 4, ctx.photoLink);
			}

			this.newsList.addText("\u041D\u043E\u0432\u043E\u0441\u0442\u0438 \u043A\u0430\u043D\u0430\u043B\u0430", BrowserTheme.anchor0Size16, BrowserHomeScreen.focusColor, 16, 10, null);

			for (idx = 0; idx < ctx.channelNews.count; ++idx) {
				String title = ctx.channelNews.titles[idx];
				String url = ctx.channelNews.links[idx];

				if (isMemoryLow()) {
					return;
				}

				if (title != null) {
					this.newsList.addText(title, BrowserTheme.anchor0Size8, 0x00FFFFFF, 16, 6, url);
				}
			}

			this.newsList.addText("\u041D\u0430\u0432\u0438\u0433\u0430\u0446\u0438\u044F", BrowserTheme.anchor0Size16, BrowserHomeScreen.focusColor, 16, 10, null);

			for (idx = 0; idx < ctx.navigation.count; ++idx) {
				String title = ctx.navigation.titles[idx];
				String url = ctx.navigation.links[idx];

				if (isMemoryLow()) {
					return;
				}

				if (title != null) {
					// The first navigation entry is indented 16 and every later one 32.
					this.newsList.addText(title, BrowserTheme.anchor0Size8, 0x00FFFFFF, (idx == 0) ? 16 : 32, 6, url);
				}
			}

			Calendar now = Calendar.getInstance();
			// MONTH is zero-based, hence the +1.
			String dateInfo = new StringBuffer()
					.append("\u041F\u043E\u0441\u043B\u0435\u0434\u043D\u0435\u0435 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0435:")
					.append(now.get(Calendar.YEAR)).append("\u0413\u043E\u0434")
					.append(now.get(Calendar.MONTH) + 1).append("\u041D\u0430")
					.append(now.get(Calendar.DAY_OF_MONTH)).append("\u042F\u043F\u043E\u043D\u0438\u044F")
					.toString();

			BrowserHomeScreen.addressField.setText(dateInfo);
		}

		// Right-aligned 12 pixels from the widget's edge; the x is computed from the field's width
		// after its text has been set.
		BrowserHomeScreen.addressField.x = this.width - 12 - BrowserHomeScreen.addressField.getWidth();
		BrowserHomeScreen.addressField.y = 32;
		this.repaint();
	}

}
