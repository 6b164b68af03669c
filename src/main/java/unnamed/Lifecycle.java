/*
 * Callbacks a home widget receives when it is shown, hidden or themed.
 */
package unnamed;

public interface Lifecycle {
	void onShow();

	void onHide();

	void applyTheme();

	void restoreTheme();
}
