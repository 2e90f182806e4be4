/*
 * Pixel sizes are fixed once, at class load, from the system display density.
 */
package app.util;

import android.content.res.Resources;

/**
 * Sizes in pixels for the density of the device.
 */
public class Dimens
{
	public static final int dp2 = dpToPx(2);
	public static final int dp6 = dpToPx(6);
	public static final int dp8 = dpToPx(8);
	public static final int dp24 = dpToPx(24);

	public static int dpToPx(int dp)
	{
		// With density 2.75, dpToPx(6) is round(16.5) = 17.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
