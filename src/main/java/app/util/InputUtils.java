/*
 * Static helpers that look up the InputMethodManager from the given context and show or hide the
 * soft keyboard by window token or by toggling.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class InputUtils
{
	private static InputMethodManager manager(Context context)
	{
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Does nothing for a null view (no view has the focus).
	 */
	public static void hideKeyboard(View view)
	{
		if (view != null)
		{
			// Hides by the view's window token, so any view in the focused window will do.
			manager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Activity activity)
	{
		manager(activity).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showKeyboard(View view)
	{
		manager(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showKeyboard(Activity activity)
	{
		// toggleSoftInput flips the keyboard's current state, so if the keyboard is already
		// showing, this call hides it.
		manager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void toggleKeyboard(Activity activity)
	{
		manager(activity).toggleSoftInput(0, 0);
	}
}
