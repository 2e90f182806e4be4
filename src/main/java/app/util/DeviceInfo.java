/*
 * Static reads of Build fields, the default Locale, the package manager and the default display;
 * nothing is cached, so each call reflects the current state, such as a changed locale or a
 * rotated display.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Facts about the device and the app, for the appliance and the layout code.
 */
public class DeviceInfo
{
	public static String getUserAgent()
	{
		// The result has the form "Mozilla/5.0 (Linux; Android <release>; <model>)", built from
		// the same release string that getOsVersion returns.
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** The supported ABIs, comma-separated, most preferred first. */
	public static String getAbis()
	{
		return TextUtils.join(",", Build.SUPPORTED_ABIS);
	}

	public static String getProductId()
	{
		return Build.PRODUCT;
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getLocaleName()
	{
		// Locale.toString joins language and country with '_', so English in the United States
		// reads "en_US".
		return Locale.getDefault().toString();
	}

	/** The versionName of the app's package, "" if the package manager does not know it. */
	public static String getAppVersion(Context context)
	{
		try
		{
			// Flags 0 asks for no extra package details; versionName can itself be null when the
			// manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/** The full size of the default display, system bars included. */
	public static Point getRealDisplaySize(Context context)
	{
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
		return size;
	}

	/**
	 * How much of the display the navigation bar takes: the real display size minus the size
	 * available to the activity's window.
	 */
	public static Point getNavBarOffset(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point real = new Point();
		Point usable = new Point();
		display.getRealSize(real);
		display.getSize(usable);
		// Worked: a portrait display with real size 1080x1920 and usable size 1080x1794 gives (0,
		// 126); a bar at the side shows up in x instead.
		return new Point(real.x - usable.x, real.y - usable.y);
	}
}
