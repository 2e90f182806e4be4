/*
 * Maps a numeric dialog type to a session dialog shown under the tag "active_dialog". Type 2 opens
 * DeployButtonDialog, type 3 opens RemoveConfirmDialog, and 0, 1 and any other value show nothing.
 * RemoveConfirmDialog casts its activity to SessionActivity when Yes is clicked, so it must be
 * hosted by one.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

public class SessionDialogLauncher {
	
	public static void show(int dialogType, FragmentManager fm)
	{
		switch (dialogType) {
			// Types 0 and 1 fall through to break with no dialog.
			case 0:
			case 1:
				break;
			case 2:
				DeployButtonDialog newDeployButton = new DeployButtonDialog();
				// DeployButtonDialog also casts its host to SessionActivity in onCreateDialog.
				newDeployButton.show(fm, "active_dialog");
				break;
			case 3:
				RemoveConfirmDialog removeDialog = new RemoveConfirmDialog();
				removeDialog.show(fm, "active_dialog");
				break;
		}
	}


	
	
	//
	// Dialog definitions
	//
	public static class RemoveConfirmDialog extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			
			builder.setTitleRes(R.string.company);
			builder.setMessageRes(R.string.lantarex_button_confirm_remove);
			
			// Yes sits on the neutral button and calls undeployCallback for the current session. No closes
			// the dialog without any action.
			builder.setNeutralButtonRes(R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					((SessionActivity)getActivity()).getServer().getAccountRequests().undeployCallback(((SessionActivity)getActivity()).getSession().getId());
				}
			});
			
			builder.setPositiveButtonRes(R.string.no, null);
			
			// The dialog can be dismissed with Back or a touch outside, which takes no action,
			// like No.
			setCancelable(true);
			
			return builder.create();
		}
	}
	
	

}
