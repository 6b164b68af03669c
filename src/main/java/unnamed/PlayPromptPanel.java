/*
 * Home panel of fixed height 296 that draws a border, an icon and a heading at the top left, a
 * title image loaded from titleUri just below the center, and a centered prompt label; its
 * Lifecycle callbacks do nothing.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserHomeScreen;
import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;

public final class PlayPromptPanel extends HomeWidget implements Lifecycle
{
	private TextLine playLabel;
	private Image titleImage;

	public PlayPromptPanel(int width, int height, String titleUri)
	{
		super(296);
		icon = Image.load("/widget/icon/icon_ad.png");
		
		playLabel = new TextLine(1, "<Нажмите для проигрывания>", BrowserTheme.anchor0Size0, BrowserHomeScreen.backgroundColor);
		add(playLabel);
		setSize(width, 296);
		// Centered only after setSize, from the passed width and the fixed height 296.
		playLabel.x = (width-playLabel.getWidth())/2;
		playLabel.y = (296-playLabel.getHeight())/2;
		
		titleImage = Image.load(titleUri);
	}

	protected final void paint(Graphics g)
	{
		Utils.drawBorder(g, 0, 0, height, BrowserHomeScreen.frameImages, false);
		
		g.setColor(0xffffff);
		icon.draw(g, 16, 21, 6);
		BrowserTheme.anchor0Size8.drawString(g, "Топ", 40, 21, 6);
		
		titleImage.draw(g, width/2, height/2+14, 3);
		paintChild(g, playLabel);
	}
	
	public final void onShow()
	{
		
	}

	public final void onHide()
	{
		
	}

	public final void onEnter()
	{
		
	}

	public final void onExit()
	{
		
	}
}
