package com.pellanex.xbrowser;

import java.util.Random;

/** The one random number source (device ids). */
public final class RandomSource {
	public static final Random random = new Random();
}
