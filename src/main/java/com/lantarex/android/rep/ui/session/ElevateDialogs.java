/*
 * Decides how to start elevation for the current session and holds the two dialogs used for it.
 * showElevateDialog reads elevateVersion from the app and, for version 0, capElevate from the
 * session's host model. ElevateContinueDialog asks yes or no; on yes it calls requestElevation
 * with thinCredentialsUserPass and two empty strings. ElevateMethodDialog offers the same request
 * or opens CredentialsDialogFragment. Every dialog here is shown under the tag "active_dialog" and
 * needs a SessionActivity host.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.dialogs.CredentialsDialogFragment;
import app.thin.message.ThinCredentials;
import app.client.rpc.AccountRequests;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

public class ElevateDialogs {
	
	public static void showElevateDialog(SessionActivity activity)
	{
		// Version 1 calls elevate with no dialog, and version 0 picks a dialog by
		// elevateMode. Any other value does nothing.
		int elevateVersion = activity.getServer().getApp().elevateVersion.getValue();
		
		switch (elevateVersion) {
			case 1:
				activity.getServer().getAccountRequests().elevate(activity.getSession().getId());
				break;
			case 0:
				// capElevate 1 shows the continue dialog, 2 shows the method dialog, and any other
				// value shows nothing.
				int elevateMode = activity.getSession().getHostModel().capElevate.getValue();
				switch (elevateMode) {
					case 1:
						ElevateContinueDialog contdialog = new ElevateContinueDialog();
						contdialog.show(activity.getSupportFragmentManager(), "active_dialog");
						break;
					case 2:
						ElevateMethodDialog methoddialog = new ElevateMethodDialog();
						methoddialog.show(activity.getSupportFragmentManager(), "active_dialog");
						break;
				}
				break;
		}
	}
	
	//
	// Dialog definitions
	//
	public static class ElevateContinueDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			
			builder.setTitleRes(R.string.company);
			builder.setMessageRes(R.string.elevate_continue);
			
			// Yes is on the neutral button; No uses a null listener, so it only dismisses the
			// dialog.
			builder.setNeutralButtonRes(R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					((SessionActivity)getActivity()).getServer().getAccountRequests().requestElevation(((SessionActivity)getActivity()).getSession().getId(), ThinCredentials.thinCredentialsUserPass, "", "");
				}
			});
			
			builder.setPositiveButtonRes(R.string.no, null);
			
			setCancelable(true);
			
			return builder.create();
		}
	}
	
	public static class ElevateMethodDialog extends DialogFragment {
		/**
		 * Set in onCreateDialog and read when the "prompt customer" button is clicked.
		 */
		private AccountRequests accountRequests;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			accountRequests = ((SessionActivity)getActivity()).getServer().getAccountRequests();
			
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			
			builder.setTitleRes(R.string.company);
			builder.setMessageRes(R.string.elevate_choose_method);
			builder.setNegativeButtonRes(R.string.cancel, null);
			
			// Sends the elevation request without credentials, the same call as the continue
			// dialog's Yes.
			builder.setPositiveButtonRes(R.string.elevate_prompt_customer, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					accountRequests.requestElevation(
							((SessionActivity)getActivity()).getSession().getId(),
							ThinCredentials.thinCredentialsUserPass,
							"",
							"");
				}
			});
			
			// Opens the credentials dialog, using the same tag, from this fragment's fragment
			// manager.
			builder.setNeutralButtonRes(R.string.elevate_provide_creds, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CredentialsDialogFragment credentialsFragment = new CredentialsDialogFragment();
					credentialsFragment.show(getFragmentManager(), "active_dialog");
				}
			});
			
			return builder.create();
		}
	}
}
