/*
 * Dialog fragment that shows the dialog_gestures layout in a dialog without a title bar.
 */
package com.lantarex.android.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.lantarex.android.ui.LayoutIds;

public class GesturesDialogFragment extends DialogFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Requested here, before the returned view is set as the dialog's content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(LayoutIds.dialog_gestures, null);
	}
}
