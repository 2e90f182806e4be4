/*
 * Every accessor goes through the static preferences field, so init must run before the first get
 * or put, or the call throws a NullPointerException.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.events.ValueNotifier;

/**
 * The app's default shared preferences (the ones R.xml.preferences fills). A missing string reads
 * as "", a missing boolean as false, a missing int as 0. keyChanges fires the key of each changed
 * preference. Each put is written at once (commit), so it outlasts a crash that follows it.
 */
public class PrefUtils
{
	public static final ValueNotifier<String> keyChanges = new ValueNotifier<String>();

	private static SharedPreferences preferences;

	// Held here: SharedPreferences keeps only a weak reference to its listeners.
	private static final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			// Runs for each change to the default preferences and hands the key to keyChanges
			// subscribers, each under its own Lifecycle and Executor.
			keyChanges.fire(key);
		}
	};

	public static void init(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public static String getString(String key)
	{
		// A key stored with another type throws ClassCastException instead of giving the default.
		return preferences.getString(key, "");
	}

	public static void putString(String key, String value)
	{
		// Each put opens its own editor and commits it, so the calling thread waits for the write
		// and two puts make two separate writes.
		preferences.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key)
	{
		return preferences.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key)
	{
		return preferences.getInt(key, 0);
	}

	public static void putInt(String key, int value)
	{
		preferences.edit().putInt(key, value).commit();
	}
}
