/*
 * Builds a screen holding one white Form and fills it either as an error/confirm dialog
 * (buildErrorOrConfirm) or as a page-properties dialog (buildPageInfo). Each builder clears the
 * form, then adds an icon, a title, separators, text and one centred button, and records a mode.
 * Keys go first to the superclass, then to the form, and only then to the back-key check. Form
 * events return through onEvent, which closes the dialog and, only in mode 0, first asks the
 * owning BrowserScreen to reload. Hiding the dialog clears the form, so a builder has to run again
 * before the dialog is shown again.
 */
package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.Form;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.Screen;
import unnamed.Widget;

final class PageDialog extends Screen implements ActionListener {
  /**
   * Stays -1 until a builder runs; buildErrorOrConfirm stores its argument as given, so any value
   * other than 0 only closes the dialog on the button event.
   */
  private int mode; // 0 for error dialog, 2 for info dialog

  /**
   * Screen that receives the reload request when a mode 0 dialog is confirmed.
   */
  private final BrowserScreen owner;
  private Form form;

  private PageDialog(BrowserScreen owner, int width, int height) {
    super(1, 0, 0, width, height);
    this.owner = owner;

    // The form covers the whole dialog area and reports its events to this dialog through onEvent.
    form = new Form(0, 0, width, height);
    form.setListener(this);
    form.setBackgroundColor(0xffffff);
    add(form);

    mode = -1;
  }

  /**
   * The frame images are drawn around the form's bounds first, so the form content paints on top
   * of them.
   */
  protected final void paint(Graphics g) {
    // Draw form background
    Utils.drawFrame(g, form.x, form.y, form.getWidth(), form.getHeight(), false,
      BrowserTheme.borderFrames, 100);

    // Draw form content
    paintChild(g, form);
  }

  public final void onEvent(Widget w, int index, Object data,
    int details) {
    if (w == form) {
      // Index 16387 is the only form event acted on; all other indices are ignored.
      if (index == 16387) {
        // Reload is requested before close, and only for the error variant.
        if (mode == 0) owner.reload(0);
        close();
      }
    }
  }

  public final boolean onKeyPressed(int keyCode) {
    if (super.onKeyPressed(keyCode)) return true;

    if (form.onKeyPressed(keyCode)) return true;

    // Back closes the dialog only when neither the superclass nor the form consumed the key.
    if (keyCode == KeyCodes.backKey) { // back
      close();
      return true;
    }

    // Every key is reported as handled, even one that nothing used.
    return true;
  }

  public final boolean onKeyRepeat(int speed) {
    form.onKeyRepeat(speed);
    return true;
  }

  public final boolean onKeyReleased(int speed) {
    form.onKeyReleased(speed);
    return true;
  }

  protected final void onHidden() {
    form.clear();
  }

  protected final boolean prepare() {
    return false;
  }

  protected final void onShown() {
  }

  protected final void onIdle() {
  }

  protected final void paintOverlay(Graphics g) {
  }

  /**
   * The tag argument is not read; it only selects this package-level overload over the private
   * constructor.
   */
  PageDialog(BrowserScreen owner, int width, int height, PageDialogTag tag) {
    this(owner, width, height);
  }

  // Page dialogs

  static void buildErrorOrConfirm(PageDialog dialog, int mode, String url,
    String message) {
    dialog.mode = mode;

    dialog.form.clear();

    dialog.form.addImage(Image.load("/page/page_error.png"), 16, 6, -1, null);
    if (mode == 0) { // alert

      dialog.form.addText("Аномалия", BrowserTheme.anchor1Size16, 0,
        32, 20, null);
      dialog.form.addSeparator(100, 1, 0xcccccc, 4);

      final StringBuffer targetBuffer = new StringBuffer();
      // url must not be null because its length is read; an empty url is shown as a placeholder
      // instead of a host.
      if (url.length() == 0) {
        targetBuffer.append("<Пусто>");
      } else {
        int startPos = 0;
        if (url.startsWith("http://")) startPos = 7;
        else if (url.startsWith("https://")) startPos = 8;

        final int urlEndPos;
        url = (urlEndPos = url.indexOf("/", startPos)) != -1 ? url.substring(startPos,
          urlEndPos) : url.substring(startPos);

        targetBuffer.append(url);
      }
      dialog.form.addText("В" + targetBuffer +
        "Отклик сервера слишком длинный. Попробуйте снова",
        BrowserTheme.anchor0Size0, 0, 16, 6, null);

      dialog.form.addSeparator(100, 1, 0xcccccc, 4);
      dialog.form.addText("", BrowserTheme.anchor0Size0, 0,
        16, 20, null);

      final String ok = "Повторить";
      // The button is the label width plus 24 pixels of padding.
      final int buttonWidth = BrowserTheme.anchor0Size8.stringWidth(ok) + 24;
      // The last argument centres the button: with a 240-pixel form and an 84-pixel button, (240 -
      // 8 - 84) / 2 = 74.
      dialog.form.addButton(1,
        ok, ok, null, BrowserTheme.anchor0Size8,
        0, 0, Integer.MAX_VALUE,
        32,
        (dialog.form.getWidth() - 8 - buttonWidth)
        / 2);

    } else { // confirm
      dialog.form.addText("Дисфункция", BrowserTheme.anchor1Size16,
        0, 32, 20, null);
      dialog.form.addSeparator(100, 1, 0xcccccc, 4);
      // In the confirm variant the caller's message is shown as given, and url is not read.
      dialog.form.addText(message, BrowserTheme.anchor0Size0, 0,
        16, 6, null);
      dialog.form.addSeparator(100, 1, 0xcccccc, 4);
      dialog.form.addText("", BrowserTheme.anchor0Size0, 0, 16, 20, null);

      final String ok = "Подтвердить";
      final int buttonWidth = BrowserTheme.anchor0Size8.stringWidth(ok) + 24;
      dialog.form.addButton(1,
        ok, ok, null, BrowserTheme.anchor0Size8,
        0, 0, Integer.MAX_VALUE,
        32,
        (dialog.form.getWidth() - 8 - buttonWidth)
        / 2);
    }
  }

  static void buildPageInfo(PageDialog dialog,
    String name, String address, String code) {
    // Null fields become empty strings, so addText always receives a string.
    if (name == null) name = "";
    if (address == null) address = "";
    if (code == null) code = "";

    dialog.form.clear();

    dialog.form.addImage(Image.load("/page/page_info.png"), 16, 0, -1, null);
    dialog.form.addText("Свойства страницы", BrowserTheme.anchor0Size0,
      0, 32, 20, null);
    dialog.form.addSeparator(100, 1, 0xcccccc, 10);
    dialog.form.addText("Название:", BrowserTheme.anchor0Size8, 0,
      16, 10, null);
    dialog.form.addText(name, BrowserTheme.anchor0Size8, 0, 32, 4, null);
    dialog.form.addText("Адрес:", BrowserTheme.anchor0Size8, 0,
      16, 10, null);
    dialog.form.addText(address, BrowserTheme.anchor0Size8, 0, 32, 4, null);

    dialog.form.addText("Код:", BrowserTheme.anchor0Size8, 0,
      16, 10, null);
    dialog.form.addText(code, BrowserTheme.anchor0Size8, 0, 32, 4, null);

    dialog.form.addSeparator(100, 1, 0xcccccc, 10);
    dialog.form.addText("", BrowserTheme.anchor0Size0, 0,
      16, 12, null);

    final String close = "Закрыть";
    final int buttonWidth = BrowserTheme.anchor0Size8.stringWidth(close)
      + 24;
    dialog.form.addButton(1,
      close, close, null, BrowserTheme.anchor0Size8, 0,
      0, Integer.MAX_VALUE, 32, (dialog.form.getWidth() - 8
      - buttonWidth) / 2);

    // Set last. onEvent only checks for mode 0, so this mode simply closes.
    dialog.mode = 2;
  }
}
