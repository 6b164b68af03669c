package com.pellanex.xbrowser;

import unnamed.Image;
import unnamed.LazyValueHolder;

/**
 * Colours every pixel of an image, keeping its alpha. Mode 1 moves the colour pct percent toward
 * color; mode 2 colours the pixel's brightness in color (black stays black, white stays white)
 * and then mixes that in by pct percent.
 */
public class ColorFactory extends LazyValueHolder {

	private int mode;
	private int color;
	private int pct;

	public ColorFactory(int mode, int color, int pct) {
		this.mode = mode;
		this.color = color;
		this.pct = pct;
	}

	protected Image createCache() {
		int w = template.getWidth(), h = template.getHeight();
		int[] pixels = new int[w * h];
		template.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = pixels[i] & 0xFF000000 | mix(mode, pixels[i], color, pct) & 0xFFFFFF;
		return Image.fromRgb(pixels, w, h, 0, true);
	}

	/** Colour a moved pct percent toward b, channel by channel (alpha too), as the image filter does. */
	public static int mix(int mode, int a, int b, int pct) {
		if (mode == 2) {
			int l = ((a >> 16 & 255) * 299 + (a >> 8 & 255) * 587 + (a & 255) * 114) / 1000;
			int c = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				int cb = b >> shift & 255;
				c |= (l <= 128 ? cb * l / 128 : cb + (255 - cb) * (l - 128) / 127) << shift;
			}
			b = a & 0xFF000000 | c;
		}
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8)
			result |= (((a >>> shift & 255) * (100 - pct) + (b >>> shift & 255) * pct) / 100) << shift;
		return result;
	}
}
