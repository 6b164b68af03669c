/*
 * Shows a popup over the caller's screen, either the full key help or one short tip, with a Form
 * as its only child. The static show() loads a stored bit set on first use and decides whether a
 * tip may appear. It then fills the form for the given type and mask, sizes and centers the popup,
 * and displays it. While open, the popup overrides the shared Theme colors; restoreState() puts
 * them back and closes it. Form events return through onEvent(), where the tip's toggles can clear
 * bits in the shared flags that saveFlags() writes to storage.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class HelpScreen extends Screen implements ActionListener {
	/**
	 * show() gates only HELP_TYPE_TIP against the stored flags. Any type other than HELP_TYPE_HELP
	 * builds tip content, so another value shows a tip without the gate.
	 */
	private static final int HELP_TYPE_HELP = 1;
	private static final int HELP_TYPE_TIP = 2;
	
	/**
	 * onEvent() compares incoming form strings and action urls against these names, so they must
	 * stay distinct from each other and from link prefixes.
	 */
	private static final String ACTION_HELP_OK = "help_ok";
	private static final String ACTION_HELP_TIP = "help_tip";
	private static final String ACTION_HELP_HELP = "help_help";
	private static final String ACTION_HELP_GO = "help_go";
	private static final String ACTION_NO_TIP = "help_no_tip";
	private static final String ACTION_NO_TIP_ALL = ACTION_NO_TIP + "_all";

	
	/**
	 * Shared by every popup. -1 marks "not loaded yet", and show() replaces it on first use. A set
	 * bit lets the tip with that mask appear.
	 */
	private static int helpFlags = -1;
	
	private Form form;
	
	/**
	 * Tiled under the frame in paint().
	 */
	private Image background = ImageUtil.createBufferedImage(10, 10, 0, 100);
	
	/**
	 * Drawn centered in paint(). A tip mask that matches no branch in show() leaves it null, and
	 * then no heading is drawn.
	 */
	private String title;

	/**
	 * Mask of the tip this popup was opened for. onEvent() flips these bits in helpFlags when the
	 * single-tip toggle is on.
	 */
	private int flagMask;
	
	/**
	 * Theme values in force before the constructor overwrote them. restoreState() writes them
	 * back.
	 */
	private int savedBackground, savedForeground;
	private boolean savedFlag;

	/**
	 * Builds only the frame and an empty form. show() fills the form afterwards.
	 */
	private  HelpScreen(int type, int hintMask) {
		// The dialog takes 5/6 of the screen in each axis, e.g. 240x320 gives 200x266. show()
		// may later shrink the height to fit the content.
		super(1, 0, 0, AppManager.getWidth() * 5 / 6, AppManager.getHeight() * 5 / 6);
		flagMask = hintMask;
		// The Theme fields are static and shared, so the rest of the app shows these help colors
		// until restoreState() runs.
		savedBackground = Theme.backgroundColor;
		savedForeground = Theme.foregroundColor;
		savedFlag = Theme.themeFlag;
		Theme.backgroundColor = 0xFFFFFF;
		Theme.foregroundColor = 0x95C2FF;
		Theme.themeFlag = true;
		// The form starts below the title band drawn by paint(). With a title font 20 px high, the
		// separator line sits at y 27 and the form at y 30.
		form = new Form(0, BrowserTheme.anchor1Size0.getHeight() + 10, this.width + 2, this.height - BrowserTheme.anchor1Size0.getHeight() - 10);
		form.paddingX = 4;
		form.setListener(this);
		form.setSelectedIndex(-1);
		add(form);
	}
	
	/**
	 * Newest popup. show() replaces it without closing an earlier one, and dispose() acts only on
	 * this reference.
	 */
	private static HelpScreen instance;
	
	public static void show(AppScreen screen, int type, int hintMask) {
		// The record is read only while the value is still -1. Later calls reuse the in-memory
		// value, including changes not yet saved.
		if (helpFlags == -1) {
			byte[] bs = Utils.readRecord("HELP_CFG", false);
			// With no stored preferences, bits 0 to 30 are set, so any tip whose mask lies in
			// those bits can appear. For example, Integer.MAX_VALUE & 536870912 is nonzero, so
			// that tip shows.
			if (bs == null) helpFlags = Integer.MAX_VALUE;
			else {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(bs));
					helpFlags = in.readInt();
				} catch (Exception e) {
					// An unreadable record turns every tip off instead of failing the popup.
					helpFlags = 0;
				}
			}
		}
		// Only tips are gated by the stored bits, and only when the tip's bit is clear. Full help
		// always opens, which is why its callers pass a mask of 0.
		if (type == HELP_TYPE_TIP && (helpFlags & hintMask) == 0) return;
		// instance now points at this popup. The locals below are only aliases for the same
		// screen, mask and type used while building content.
		final HelpScreen h = instance = new HelpScreen(type, hintMask);
		{
			final HelpScreen f = h;
			final int hm = hintMask;
			final int t = type;
			Font font = BrowserTheme.anchor0Size8;
			// Full help builds four headed blocks. Each one adds a heading text, an addHeading
			// rule, an addRow before every line, and ends with addSection.
			if (t == HELP_TYPE_HELP) {
				f.title = "\u041f\u043E\u043C\u043E\u0449\u044C";
				f.form.addText("Основные сведения", BrowserTheme.anchor1Size0, 0x90F181, 16, 0, null);
				f.form.addHeading(3, 0x01, 0x90F181);
				f.form.addRow();
				f.form.addText("Нажмите стрелочки вверх и вниз, чтобы переместить курсор", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте стрелочки влево вправо для перемещения курсора и для перемещнеия страницы вверх вниз.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте 0 клавишу для выхода в главное меню", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте 1 клавишу для вызова меню", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("5 кнопкой: чтобы получить помощь, увеличить изображения(у картинки)", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("6 кнопкой: для использования меню", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("7 кнопкой: назад.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("9 кнопкой: вперед.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте * клавишу, чтобы обновить.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("С кнопкой (Backspace): закрыть окно, или удалять закладки, историю и закачку.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте #, чтобы активировать ярлыки.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте левую софт клавишу, чтобы активировать главное меню и для подтверждения пунктов меню", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Кнопка: клик по ссылке, чтобы подтвердить.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте правую софт клавишу для отмены текущей операции.", font, 0xFFFFFF, 32, 4, null);
				f.form.addSection();
				
				f.form.addText("Советы", BrowserTheme.anchor1Size0, 0x90F181, 16, 8, null);
				f.form.addHeading(3, 0x01, 0x90F181);
				f.form.addRow();
				f.form.addText("Клавиша 0 вернуться на главную страницу.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("3\u00a0кнопка: для переключения между окнами", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте 1-7-1 для перезагрузки страницы, изображения", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте #0, чтобы открыть строку ввода URL.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте ＃1, чтобы открыть новое окно.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте 1-2 или Ｃ, чтобы закрыть текущее окно.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте ＃2, чтобы войти в закладки.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте 1-6 и #3, чтобы добавть текущую страницу в закладки", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте ＃4, чтобы перейти в расширенный поиск", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте ＃6, чтобы перейти в менеджер закачки.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Для посмотра фотографии и увеличения нажмите на клавишу 5", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Нажмите кнопку слева в интерфейсе расширенного поиска, для того чтобы перейти к поиску", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Используйте ＊　клавишу, чтобы обновить станицу или приложение.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("# 7 См. помочь.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("", font, 0xFFFFFF, 32, 4, null);
				f.form.addSection();
				
				f.form.addText("Описание", BrowserTheme.anchor1Size0, 0x90F181, 16, 8, null);
				f.form.addHeading(3, 0x01, 0x90F181);
				f.form.addRow();
				f.form.addText("Цветная тема: измените цвет фона, используйте стрелки для управления цветами.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Фоновое изображение: вы можете установить 1 из 3 фонов на ваш вкус.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Ночной режим: ночной режим можно выбрать для открытия веб-страниц темнее фон и цвет шрифта.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Размер шрифта: Выбрать размер шрифта на сайте, разделены на малые, средние и крупные трем критериям.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Выделение ссылок, сильное среднее и без выделения", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Изменение качества изображений: выберите страницу, в которой есть изображение и выбрать качество: Лучшее(для максимального качества, но страдает трафик), Стандартное(среднее между качеством и экономией страфика) и Худшее(для максимальной экономии трафика).", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Динамические эффекты: планое движение экрана.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Настройка подсветки: вы можете настроить длительность подсветки.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("При закрытии браузера все задачи будут завершены", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Скачать: Выберите карту памяти,  файл будет сохранен на \"карту памяти\" ; выберете мобильный телефон, файл будет сохранен на\" сотовый телефон\"", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Wap транзит: используйте эту функцию, чтобы увеличить скорость загрузки и сжатие объема данных, но могут возникнуть проблемы с некоторыми Wap страницами, а также с возращением назад, возможно искривление содержания, так что аккуратно используйте эту функцию.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Теневое соединение: обеспечивает стабильное соединение.", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Очистить: используйте эту функцию для очистки истории, cookie, кэш страниц и маркеры, вернуть часть свободного пространства", font, 0xFFFFFF, 32, 4, null);
				f.form.addRow();
				f.form.addText("Восстановление настроек по умолчанию: переводит все настройки к заводским.", font, 0xFFFFFF, 32, 4, null);
				f.form.addSection();
				
				f.form.addText("Описание тарифов", BrowserTheme.anchor1Size0, 0x90F181, 16, 8, null);
				f.form.addHeading(3, 0x01, 0x90F181);
				f.form.addRow();
				f.form.addText("Вы можете скачать, установить и использовать GO браузер абсолютно бесплатно. GO без абонентской платы. Все платы, взимаемые с вашего счета, определяются вашим оператором.", font, 0xFFFFFF, 32, 4, null);
				f.form.addSection();
				
				f.form.addText("", font, 0xFFFFFF, 16, 10, null);
				// The button label's width plus 12 px on each side. With a form width of 202 and a
				// label of 60, buttonWidth is 84 and the last addButton argument is (202 - 84) / 2
				// - 4 = 55.
				int buttonWidth = 12 + font.stringWidth("Подтвердите") + 12;
				// When the form reports this action, onEvent() only closes the popup and leaves
				// helpFlags unchanged.
				f.form.addAction(ACTION_HELP_HELP, "get");
				Button okBtn = f.form.addButton(1, ACTION_HELP_OK, "Подтвердите", null, font, 0, 0, Integer.MAX_VALUE, 32, (f.form.getWidth() - buttonWidth)/2 - 4);
				f.form.registerItem(ACTION_HELP_OK, okBtn);
				f.form.layout();
				Image logo = Image.load("/about/product_powered.png");
				f.form.addImage(logo, 16, 8, -1, null);
			} else {
				// Each tip mask picks one fixed text block. A mask matching none of the four still
				// gets the toggles and button below, but no title or body.
				if (hm == 1073741824) {
					f.title = "ВЫ в Go браузере!";
					f.form.addText("Переведено Командой Localize.example", font, 0x81CDF1, 16, 0, null);
					f.form.addText("GO браузер путешествие в мобильный интернет!", font, 0xF181E5, 16, 8, null);
					f.form.addText("Ниже приведены простые инструкции, пожалуйста, нажмите 5 для активации полной.", font, 0xFFFFFF, 16, 8, null);
					
					// This line is a link that carries ACTION_HELP_GO. onEvent() reacts by
					// reopening the popup as full help.
					f.form.addText("Помощь", font, 0x95C2FF, 32, 2, ACTION_HELP_GO);
					f.form.addHeading(3, 0x01, 0x90F181);
					f.form.addRow();
					f.form.addText("Используйте левую клавишу для перехода в главное меню, правую-отменить или назад.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Клавиша 0 вернуться на главную страницу, Клавиша 3 для переключения окон.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Используйте 1 клавишу для вызова меню, ＃　для активации ссылки", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("С помощью стрелок переходите на различные предметы, с помощью центральных-запускайте.", font, 0xFFFFFF, 32, 4, null);
					f.form.addSection();
				} else if (hm == 536870912) {
					f.title = "Менеджер закладок";
					f.form.addHeading(3, 0x01, 0x90F181);
					f.form.addRow();
					f.form.addText("Используйте левую софт клавишу для перехода в главное меню, ＃ для активации ссылки.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Отдельно нажмите на\u00a0кнопку Закладки, чтобы открыть страницу, можно также использовать меню, чтобы перевести на задний план", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Нажмите С, чтобы удалить закладку. Можно использовать меню, чтобы добавить или изменить закладки", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Нажимайте на буквы в алфавитном порядке, чтобы найти закладку, буквы будут отображаться справа.", font, 0xFFFFFF, 32, 4, null);
					f.form.addSection();
				} else if (hm == 134217728) {
					f.title = "Менеджер загрузок описание";
					f.form.addHeading(3, 0x01, 0x90F181);
					f.form.addRow();
					f.form.addText("Менеджер загрузок разделен на 2 половины-левая отображает текущие закачки, правая-завершенные.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Используйте левую софт клавишу для перехода в главное меню, ＃ для активации ссылки.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Нажмите на кнопку с выбранной задачей, чтобы приостановить или продлить её.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Было загружено в список заданий, нажмите кнопку выбора для использования. Изображения может открыть браузер. Могут воспроизводится  \u041c\u04203 композиции и т.д.", font, 0xFFFFFF, 32, 4, null);
					f.form.addSection();
				}  else if (hm == 67108864) {
					f.title = "примечания";
					f.form.addHeading(3, 0x01, 0x90F181);
					f.form.addRow();
					f.form.addText("Используйте левую софт клавишу для перехода в главное меню, ＃ для активации ссылки.", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("* Выберите в главном меню или кнопку \"Обновить\"", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Используйте  клавишу 0 для переключения между приложениями", font, 0xFFFFFF, 32, 4, null);
					f.form.addRow();
					f.form.addText("Просто щелкните в нужном месте, чтобы подтвердить воспроизведение", font, 0xFFFFFF, 32, 4, null);
					f.form.addSection();
				}
				// The tip action collects the two toggles added below, so onEvent() can read their
				// states from the event's items.
				f.form.addAction(ACTION_HELP_TIP, "get");
				ToggleButton noNotip = f.form.addToggle(ACTION_NO_TIP, ACTION_NO_TIP, false, 16, 8);
				f.form.registerItem(ACTION_NO_TIP, noNotip);
				f.form.addText("Не показывать", font, 0xFFFFFF, 32, 4, null);
				ToggleButton notipAll = f.form.addToggle(ACTION_NO_TIP_ALL, ACTION_NO_TIP_ALL, false, 16, 4);
				f.form.registerItem(ACTION_NO_TIP_ALL, notipAll);
				f.form.addText("Раз за сессию", font, 0xFFFFFF, 32, 4, null);
				f.form.addText("", font, 0xFFFFFF, 16, 10, null);
				int buttonWidth = 12 + font.stringWidth("Подтвердите") + 12;
				Button okBtn = f.form.addButton(1, ACTION_HELP_OK, "Подтвердите", null, font, 0, 0, Integer.MAX_VALUE, 32, (f.form.getWidth() - buttonWidth)/2 - 4);
				f.form.registerItem(ACTION_HELP_OK, okBtn);
				f.form.layout();
				Image logo = Image.load("/about/product_powered.png");
				f.form.addImage(logo, 16, 8, -1, null);
			}
		}
		// Shrinks the popup to its content plus 16 px, never growing it. On a 320 px screen the
		// height starts at 266; with 150 px of content it becomes 166.
		h.setSize(h.width, Math.min(h.height, h.form.getContentHeight() + 16));
		// Centers the popup. On a 240 px wide screen with a 200 px wide popup, x is (240 - 200) /
		// 2 = 20.
		instance.setAttribute(4098, new int[] {(AppManager.getWidth() - instance.getWidth()) / 2, (AppManager.getHeight() - instance.getHeight()) / 2, 4132});
		instance.show(screen, false, false);
	}
	
	/**
	 * Closes the current popup from outside and restores the theme. Further calls do nothing once
	 * instance is null.
	 */
	public static void dispose() {
		if (instance != null) {
			instance.restoreState();
			instance = null;
		}
	}
	
	/**
	 * Stores helpFlags as one big-endian int under the same record name that show() reads. Write
	 * errors are ignored, so the in-memory flags still apply for this run, but the next load sees
	 * the old record or none.
	 */
	public static void saveFlags() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream outData = new DataOutputStream(out);
			outData.writeInt(helpFlags);
			Utils.writeRecord("HELP_CFG", out.toByteArray(), true);
		} catch (Exception e) {}
	}
	
	/**
	 * Should run before another popup is built, because the constructor saves whatever Theme holds
	 * at that moment.
	 */
	public final void restoreState() {
		// Resets the form, puts back the caller's theme, then closes the popup.
		form.reset();
		Theme.backgroundColor = savedBackground;
		Theme.foregroundColor = savedForeground;
		Theme.themeFlag = savedFlag;
		close();
	}
	
	public final boolean onKeyPressed(int keyCode) {
		// The form gets each key first. Only a back key that the form does not consume closes the
		// popup. The method returns true for every key.
		if (!(form.onKeyPressed(keyCode))) {
			if (keyCode == KeyCodes.backKey) restoreState();
		}
		return true;
	}

	/**
	 * Released keys go straight to the form, and true is returned whatever the form does.
	 */
	public final boolean onKeyReleased(int code) {
		form.onKeyReleased(code);
		return true;
	}
	
	/**
	 * Repeated keys are passed to the form in the same way and always answered with true.
	 */
	public final boolean onKeyRepeat(int code) {
		form.onKeyRepeat(code);
		return true;
	}
	
	public final void onEvent(Widget source, int type, Object item, int data) {
		ActionEvent ae = null;
		// Only events from the form are handled. The type and data codes are compared as the form
		// sends them.
		if (source == form) {
			if (type == 259) {
				String s = (String) item;
				// Any web link only closes the popup; no page is opened here.
				if (s.startsWith("http://") || s.startsWith("https://")) {
					restoreState();
				} else if (s.equals(ACTION_HELP_GO)) {
					// The host is read before restoreState() closes this popup. The theme is
					// restored before show() builds the new popup, so the new one saves the
					// caller's colors, not the help colors. Mask 0 is fine because show() gates
					// only tips.
					AppScreen prev = getHost();
					restoreState();
					if (prev != null) show(prev, HELP_TYPE_HELP, 0);
				}
			} else if (type == 16387 && data == 1) {
				// The event's url names the action, and its items hold the form fields collected
				// for it.
				ae = (ActionEvent) item;
				if (ae != null && ae.url.equals(ACTION_HELP_TIP)) {
					boolean noTip = false;
					boolean noTipAll = false;
					// Toggles are matched by caption against the two action names. Any other
					// field, or a toggle that is off, leaves both booleans false.
					for (int i = 0; i < ae.items.size(); i++) {
						FormField li = (FormField) ae.items.get(i);
						if (li.value instanceof ToggleButton) {
							ToggleButton tb = (ToggleButton) li.value;
							if (tb.getCaption().equals(ACTION_NO_TIP) && tb.isOn()) noTip = true;
							else if (tb.getCaption().equals(ACTION_NO_TIP_ALL) && tb.isOn()) noTipAll = true;
						}
					}
					// The popup closes first. flagMask is still readable on this object for the
					// update below.
					restoreState();
					// "All" wins over the single-tip toggle and clears every bit, so no tip passes
					// the check in show() again. Both changes stay in memory until saveFlags() runs.
					if (!noTipAll) {
						// toggle off this tip's bit so it is not shown again
						if (noTip) helpFlags ^= flagMask;
					} else {
						helpFlags = 0;
					}
				} else if (ae != null && ae.url.equals(ACTION_HELP_HELP)) {
					// Full help's action only closes the popup.
					restoreState();
				}
			}
		}
	}

	/**
	 * No preparation or animation step is used; both hooks return false.
	 */
	protected final boolean prepare() {
		return false;
	}

	protected final boolean animate() {
		return false;
	}

	/**
	 * Draws the tiled background and the frame, then the title centered in a band of title font
	 * height plus 4. A grey separator goes 3 px below that band, and the form is painted last, on
	 * top.
	 */
	protected final void paint(Graphics g) {
		BackgroundPainter.paintTiled(g, 0, 0, width, height, background);
		Utils.drawFrame(g, 0, 0, this.width, this.height, false, BrowserTheme.popupBorderFrames, 100);
		final int th = BrowserTheme.anchor1Size0.getHeight() + 4;
		g.setColor(0x90F181);
		if (title != null) BrowserTheme.anchor1Size0.drawString(g, title, this.width / 2, th / 2, 3);
		g.setColor(0x606060);
		g.drawLine(4, th + 3, this.width - 4, th + 3);
		paintChild(g, form);
	}
	
	/**
	 * Nothing is drawn over the children.
	 */
	protected final void paintOverlay(Graphics g) {}

	/**
	 * Only the form is reset here. The Theme fields are put back only by restoreState().
	 */
	protected final void onHidden() {
		form.reset();
	}

	/**
	 * Showing and resuming need no extra work.
	 */
	protected final void onShown() {}

	protected final void onResume() {}
}
