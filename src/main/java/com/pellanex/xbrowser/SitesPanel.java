/*
 * The three-tab sites panel of the home screen: a tab strip drawn from images and a Form listing
 * the links of HomepageData.sites.groups[selectedIndex]. In editing mode the tab strip takes the
 * keys, and a left or right action changes the tab and refills the list; otherwise keys go to the
 * Form. Form events either return to editing or move the home screen's focus to the shortcuts
 * section, and picked entries navigate or open the home screen's address panel on the current tab.
 * HomeScreen switches the mode through setActive when the section gains or loses focus.
 */
package com.pellanex.xbrowser;

import unnamed.ActionListener;
import unnamed.AppManager;
import unnamed.Form;
import unnamed.Graphics;
import unnamed.HomepageData;
import unnamed.Image;
import unnamed.KeyCodes;
import unnamed.KeyHandler;
import unnamed.LinkItem;
import unnamed.SiteGroup;
import unnamed.Theme;
import unnamed.Widget;
import unnamed.Container;

/**
 * Sizes the panel to the background's width and the side strip's height plus the background's
 * height.
 */
final class SitesPanel extends Container implements ActionListener, KeyHandler {

	private Form siteList;

	private Image background;

	private Image sideImage;
    
	private Image middleImage;

	private Image[][] thumbnails;

	private String moreLabel;
	
	private int selectedIndex;

	private boolean editing;

	private final HomeScreen screen;
    
	private SitesPanel(HomeScreen screen) {
		super(
			1,
			0, 0, // X and Y offset.
			0, 0 // Width and height.
			);

		this.screen = screen;
        
        // Load assets
		background = Image.load("/homepage/site_bg.png.xmg");
		sideImage = Image.load(
			"/homepage/site_side.png.xmg");
		middleImage = Image.load("/homepage/site_middle.png.xmg");
		setSize(background.getWidth(),
			sideImage.getHeight() +
			background.getHeight());

		// For each tab, column 0 holds the original label image, column 1 a copy at 86 percent
		// (e.g. 50x20 becomes 43x17), and column 2 a copy built by the ColorFactory.
		thumbnails = new Image[3][3];
		Image lbl_sjkz = Image.load("/homepage/lbl_sjkz.png");
		Image lbl_hlwkz = Image.load("/homepage/lbl_hlwkz.png");
		Image lbl_fldq = Image.load("/homepage/lbl_fldq.png");
		thumbnails[0][0] = lbl_sjkz;
		thumbnails[1][0] = lbl_hlwkz;
		thumbnails[2][0] = lbl_fldq;
		
        ColorFactory imageFilter = new ColorFactory(1, 0, 80);
        for (int i = 0; i < 3; i++) {
			thumbnails[i][1] = new Image(thumbnails[i][0]).
				resize(thumbnails[i][0].getWidth() * 86 / 100,
				thumbnails[i][0].getHeight() * 86 / 100).
				setQuality(2);
            imageFilter.setSource(thumbnails[i][0]);
            thumbnails[i][2] = imageFilter.build();
        }
		System.gc();
		// The Form is inset 12 px and overlaps the tab strip by 6 px. It starts with no item
		// selected, and its visible height is 8 px less than its full height.
		siteList = new Form(
			12,
			sideImage.getHeight() - 6,
			width - 12,
			background.getHeight(),
			false);
		siteList.paddingX = 4;
		siteList.setListener((ActionListener) this);
		siteList.setSelectedIndex(-1);
		siteList.setScrollStep(2);
		siteList.setVisibleHeight(
			siteList.getHeight() -
			8);
		add((Widget) siteList);

		editing = false;
		selectedIndex = 0;
		moreLabel = "Дальше >>";
		
		populateList();
	}

	/** Methods overriding Widget abstract methods. */

	protected final void paint(Graphics g) {
		// The strip image follows the tab: tab 0 uses the side image, tab 1 the middle image, and
		// tab 2 the side image drawn with transform 2.
		if (selectedIndex == 0) {
			sideImage.draw(g, 0, 0, 20);
		} else if (selectedIndex == 1) {
			middleImage.draw(g, 0, 0, 20);
		} else {
			sideImage.drawTransformed(g, 0, 0,
				2, 20);
		}
		background.draw(g, 0, sideImage.getHeight(), 20);
		for (int i = 0; i < 3; i++) {
			// The unselected tabs use the 86 percent copy. The selected tab uses the filtered copy
			// while editing and the original otherwise, and it is drawn 1 px higher and 3 px
			// further out.
			Image img = editing ?
				(i == selectedIndex ? thumbnails[i][2] :
					thumbnails[i][1]) :
				(i == selectedIndex ? thumbnails[i][0] :
					thumbnails[i][1]);
			img.draw(g,
				i == 1 ? width / 2 :
					i == 0 ? (i == selectedIndex ? 44 : 47) :
					(i == selectedIndex ? width - 44 : width - 47),
				i == selectedIndex ? 22 : 23,
				3);
		}
        
        paintChild(g, siteList);
	}

	/** End of methods overriding Widget abstract methods. */

	/** Methods implementing KeyHandler interface. */

	public final boolean onKeyPressed(int virtualKey) {
		int action = KeyCodes.getGameAction(virtualKey);
		boolean processed = false;

		// When not editing, the Form gets the key first. Key 49 is used only as a fallback on an
		// http or https link, and it forwards 8193 to the button commands.
		if (!editing) {
			processed = siteList.onKeyPressed(virtualKey);

			if (!processed) {
				// Key 49 on a web link forwards event 8193
				// to the button commands.
				if (virtualKey == 49) {
					Widget selected =
						siteList.getFocusedItem();
					if (selected != null &&
						selected instanceof LinkItem) {
						String url =
							((LinkItem)selected).getLink();
						if (url.startsWith("http://") ||
							url.startsWith("https://")) {
							BrowserTheme.drawCentered(
								BrowserTheme.buttonStyle,
								8193);
							processed = true;
						}
					}
				}
			}
		} else if (action == 2 ||
			action == 5) {
			int nextIndex = selectedIndex +
				(action == 5 ? 1 : -1);
			// The next index is clamped to 0..2, e.g. tab 2 with action 5 gives 3, which is
			// clamped back to 2, so no refill happens.
			nextIndex = Math.min(
				2, // Max index.
				Math.max(
					0, // Min index.
					nextIndex
					)
				);
			if (nextIndex != selectedIndex) {
				selectedIndex = nextIndex;
				populateList();
			}
			processed = true;
		} else if (action == 6) {
			editing = false;
			// When setInactive(false) returns false, the key is passed on to the list.
			if (!siteList.setInactive(false)) {
				siteList.onKeyPressed(virtualKey);
			}
			processed = true;
		} else if (action == 8) {
			// Opens the address panel on the current tab, centered horizontally and 10 px above
			// the bottom of the screen.
			int index = selectedIndex;
			AddressPanel.selectTab(HomeScreen.getAddressPanel(screen),
				index + 0,
				null);
			HomeScreen.getAddressPanel(screen).setAttribute(
				4098,
				new int[] {
					// X position.
					(AppManager.getWidth() -
						HomeScreen.getAddressPanel(screen)
						.getWidth()) / 2,

					// Y position.
					AppManager.getHeight() -
						HomeScreen.getAddressPanel(screen)
						.getHeight() - 10,

					4132
				}
				);
			HomeScreen.getAddressPanel(screen).show(
				screen.browser,
				false,
				false
				);
			processed = true;
		}

		return processed;
	}

	public final boolean onKeyRepeat(int virtualKey) {
		if (editing) {
			// While editing, a repeat is handled exactly like a press.
			return onKeyPressed(virtualKey);
		} else {
			return siteList.onKeyRepeat(virtualKey);
		}
	}

	public final boolean onKeyReleased(int virtualKey) {
		boolean processed = false;

		if (!editing) {
			// Key releases are ignored while editing.
			processed = siteList.onKeyReleased(virtualKey);
		}

		return processed;
	}

	/** End of methods implementing KeyHandler interface. */

	/** Methods implementing ActionListener interface. */

	public final void onEvent(Widget eventSource,
		int event, Object data, int param) {
		if (eventSource == siteList) {
			// For event 16388, a negative param returns the panel to tab editing with the list
			// inactive, and any other value moves the home screen's focus to the shortcuts
			// section.
			if (event == 16388) {
				if (param < 0) {
					editing = true;
					siteList.setInactive(true);
				} else {
					HomeScreen.changeState(screen,
						HomeScreen.getShortcutsState(screen));
				}
			} else if (event == 259) {
				// data is the entry's URL string. http or https addresses navigate using the same
				// tab rule as HomeScreen, "even more" is the link added by populateList, and a
				// bracketed string is passed to selectTab.
				String url = (String) data;
				if (url.startsWith("http://") ||
					url.startsWith("https://")) {
					screen.browser.navigate(
						false,
						url,
						selectedIndex == 0 ?
							2 : 1);
				} else if (url.equals("even more")) {
					int index = selectedIndex;
					AddressPanel.selectTab(
						HomeScreen.getAddressPanel(screen),
						index + 0,
						null);
					HomeScreen.getAddressPanel(screen).setAttribute(
						4098,
						new int[] {
							// X position.
							(AppManager.getWidth() -
								HomeScreen.getAddressPanel(screen)
								.getWidth()) / 2,

							// Y position.
							AppManager.getHeight() -
								HomeScreen.getAddressPanel(screen)
								.getHeight() - 10,

							4132
						}
						);
					HomeScreen.getAddressPanel(screen).show(
						screen.browser,
						false,
						false
						);
				} else if (url.startsWith("[") &&
					url.endsWith("]")) {
					int index = selectedIndex;
					AddressPanel.selectTab(
						HomeScreen.getAddressPanel(screen),
						index + 0,
						url);
					HomeScreen.getAddressPanel(screen).setAttribute(
						4098,
						new int[] {
							// X position.
							(AppManager.getWidth() -
								HomeScreen.getAddressPanel(screen)
								.getWidth()) / 2,

							// Y position.
							AppManager.getHeight() -
								HomeScreen.getAddressPanel(screen)
								.getHeight() - 10,

							4132
						}
						);
					HomeScreen.getAddressPanel(screen).show(
						screen.browser,
						false,
						false
						);
				}
			}
		}
	}

	/** End of methods implementing ActionListener interface. */

	private void populateList() {
		// Each refill clears the Form, so it holds only the current tab's links followed by a
		// spacer and the "more" link.
		siteList.clear();
		// If the sites data is missing or the group is empty, the list holds only the spacer and
		// the "more" link.
		if (HomepageData.sites != null &&
			HomepageData.sites.groups != null &&
			HomepageData.sites.groups[selectedIndex].count > 0) {
			SiteGroup group = HomepageData.sites.groups[selectedIndex];
			for (int i = 0; i < group.count; i++) {
				// The fourth and fifth arguments change on every fifth entry: i = 0, 5, 10 get 16,
				// the others 32, and the fifth argument is 0 for the first entry, 3 for later
				// multiples of five and 2 otherwise.
				siteList.addText(
					group.titles[i],
					BrowserTheme.anchor0Size8,
					0xffffff,
					i % 5 == 0 ?
						16 :
						32,
					i == 0 ? 0 : (i % 5 == 0 ?
						3 :
						2),
					group.urls[i]);
			}
		}
		// The spacer's value is the Form height less 8, one line of the font, and the content
		// added so far, e.g. 150 - 8 - 12 - 100 = 30.
		int eventCaptionY = siteList.getHeight() -
			8 - BrowserTheme.anchor0Size8.getHeight() -
			siteList.getContentHeight();
		siteList.addText(
			"",
			BrowserTheme.anchor0Size8,
			0xffffff,
			16,
			eventCaptionY,
			null);
		// Right-align the "more" link.
		int continueButtonX = siteList.getWidth() -
			8 -
			BrowserTheme.anchor0Size8.stringWidth(moreLabel) -
			8;
		siteList.addText(moreLabel, BrowserTheme.anchor0Size8,
			0xffffff,
			32,
			continueButtonX,
			"even more");
		
		// The list is left inactive after every refill until the panel reactivates it.
		siteList.setInactive(true);
	}

	SitesPanel(HomeScreen screen, PanelTag access) {
		this(screen);
	}

	static int getSelectedIndex(SitesPanel panel) {
		return panel.selectedIndex;
	}

	static Form getSiteList(SitesPanel panel) {
		return panel.siteList;
	}

	/**
	 * Activating the panel applies a white-on-black theme with focus shown and sets the mode;
	 * deactivating it leaves editing and makes the list inactive.
	 */
	static void setActive(SitesPanel panel, boolean active, boolean editing) {
		if (active) {
			panel.editing = editing;
			Theme.textColor = 0xffffff;
			Theme.backgroundColor = 0;
			Theme.showFocus = true;
			Theme.borderWidth = 2;
			panel.siteList.setInactive(editing);
			return;
		}
		panel.editing = false;
		panel.siteList.setInactive(true);
	}

}
