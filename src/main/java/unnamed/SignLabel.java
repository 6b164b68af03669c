/*
 * A list-marker widget that appends itself to its Range's item list and labels itself from its
 * position there. Range.getMin picks the style: 4 gives decimal numbers, 5 gives characters by
 * code and 6 gives cycling lowercase roman numerals, each starting from Range.getMax and followed
 * by a dot. Values 1, 2 and 3 draw a filled circle, an outline circle or a square as a 6 by 6
 * shape 3 px down in a 6 by 9 box, and 0 gives zero size. Range.getStep supplies the colour.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserTheme;

public final class SignLabel extends Widget {
	private static final Image emptyImage;
	private static final String[] romanNumerals = { "i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x" };
	private static final Font font;
	private Range model;
	private String label;

	public SignLabel(final Range model) {
		super(0, 0, 0, 0, 0);
		this.model = model;
		final int index = Range.getItems(model).size();
		Range.getItems(model).add(this);
		if (Range.getMin(model) == 4) {
			label = Integer.toString(Range.getMax(model) + index) + ".";
		}
		else if (Range.getMin(model) == 5) {
			label = "" + new Character((char)(Range.getMax(model) + index)) + ".";
		}
		else if (Range.getMin(model) == 6) {
			// With max 1 and index 10, (1 + 10 - 1) % 10 = 0, so the numeral wraps back to i.
			label = romanNumerals[(Range.getMax(model) + index - 1) % romanNumerals.length] + ".";
		}
		if (label != null) {
			setSize(SignLabel.font.stringWidth(label), SignLabel.font.getHeight());
		}
		else if (Range.getMin(model) == 0) {
			setSize(0, 0);
		}
		else {
			setSize(6, 9);
		}
	}

	protected final boolean animate() {
		return false;
	}

	protected final void paint(final Graphics graphics) {
		graphics.setColor(Range.getStep(model));
		if (label != null) {
			SignLabel.font.drawString(graphics, label, 0, 0, 20);
		}
		else if (Range.getMin(model) == 1) {
			graphics.fillArc(0, 3, width, height - 3, 0, 360);
		}
		else if (Range.getMin(model) == 2) {
			graphics.drawArc(0, 3, width, height - 3, 0, 360);
		}
		else if (Range.getMin(model) == 3) {
			graphics.fillRect(0, 3, width, height - 3);
		}
	}

	static {
		emptyImage = null;
		font = BrowserTheme.defaultFont;
	}
}
