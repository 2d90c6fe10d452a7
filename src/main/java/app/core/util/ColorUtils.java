/*
 * Chooses black or white to stand out on a given colour.
 */
package app.core.util;

import android.graphics.Color;

public final class ColorUtils {
	/** White for a dark colour, black for a light one. */
	public static int getContrastColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		// Pure red weighs 0.299 × 255 ≈ 76, under 128, so white.
		return luminance < 128 ? Color.WHITE : Color.BLACK;
	}
}
