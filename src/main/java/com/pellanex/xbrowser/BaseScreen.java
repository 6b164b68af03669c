package com.pellanex.xbrowser;

/**
 * Base class for screens of X-Browser.
 * In this application, the screen class is the class that handles the
 * user's key presses on the surface and sets up the surface layout.
 *
 * @see BrowserScreen
 * @see HomeScreen
 */
abstract class BaseScreen {

	/**
	 * The browser the screen is shown in.
	 */
	protected BrowserContext browser;
	
	/**
	 * Subclasses add and remove widgets and open pages through browser. Callers should pair
	 * enter() and leave(), since subclasses may undo in leave() what enter() changed.
	 */
	BaseScreen(BrowserContext browser) {
		this.browser = browser;
	}

	/**
	 * Called when the screen is entered.
	 * Subclasses should perform initialization here.
	 *
	 * @param firstEntry true if the screen's layout is to be set up;
	 * false otherwise.
	 */
	abstract void enter(boolean firstEntry);

	/**
	 * Called when the screen is to be left.
	 * Subclasses should perform cleanup here.
	 */
	abstract void leave();

	/**
	 * Handles an options menu id.
	 *
	 * @return true if the command is handled; false otherwise.
	 */
	abstract boolean handleCommand(int id);

	/**
	 * Handles a key press.
	 *
	 * @return true if the keypress is handled; false otherwise.
	 */
	abstract boolean handleKeyDown(int virtualKey);

	/**
	 * Handles a key code.
	 *
	 * @return true if the key event is handled; false otherwise.
	 */
	abstract boolean handleKeyRepeat(int virtualKey);

	/**
	 * Handles a key code.
	 *
	 * @return true if the key event is handled; false otherwise.
	 */
	abstract boolean handleKeyUp(int virtualKey);

}
