/*
 * Base class for home-screen widgets: it holds the widget icon, takes key input by becoming the
 * screen's key handler in onShow and releasing it in onHide, and supplies defaults that consume no
 * keys and return empty titles. Subclasses must implement onEnter and onExit.
 */
package unnamed;

public abstract class HomeWidget extends Container implements Lifecycle, KeyHandler {
	protected Image icon;

	protected HomeWidget(final int screenHeight) {
		super(1, 0, 0, 0, screenHeight);
	}

	public void onShow() {
		if (screen != null) {
			screen.setKeyHandler(this);
		}
	}

	public void onHide() {
		if (screen != null) {
			screen.setKeyHandler(null);
		}
	}

	public boolean onKeyPressed(final int keyCode) {
		return false;
	}

	public boolean onKeyReleased(final int keyCode) {
		return false;
	}

	public boolean onKeyRepeat(final int keyCode) {
		return false;
	}

	public String getTitle() {
		return "";
	}

	public String getSubtitle() {
		return "";
	}

	public void applyTheme() {
	}

	public void restoreTheme() {
	}

	public abstract void onEnter();

	public abstract void onExit();
}
