/*
 * Base for activities that need a live server connection. The server is kept across configuration
 * changes by returning it as the retained non-configuration instance. Any activity whose server is
 * missing, or no longer the application's current one, is sent back to the home activity. Each
 * resume shows a non-cancelable reconnect progress dialog while the server is reconnecting and
 * dismisses it otherwise.
 */
package com.lantarex.android.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.client.core.ClientApplication;
import app.client.core.ReconnectingServer;
import app.util.Logger;

import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;
import com.lantarex.android.ui.StringIds;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;

public abstract class BaseServerActivity<ThinServer extends ReconnectingServer>
	extends BaseActivity<ClientApplication<ThinServer>>
{
	public static class ReconnectDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			View content = builder.inflate(LayoutIds.progress_dialog_content);
			TextView progressText = content.findViewById(ResId.progress_dialog_message);
			builder.setView(content);
			builder.setCanceledOnTouchOutside(false);
			progressText.setText(StringIds.msg_reconnect_in_progress);
			// Together with setCanceledOnTouchOutside(false), this keeps the dialog up until
			// hideReconnectDialog dismisses it.
			setCancelable(false);
			return builder.create();
		}
	}

	private ThinServer server;

	public void launchActivity(Context context,
	                           Class<? extends BaseActivity> activityClass,
	                           Bundle bundle)
	{
		Intent intent = new Intent(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Clearing the task that receives the new activity means back cannot return to the screens
		// being left.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);

		// Only a BaseServerActivity context is finished here; other contexts are left as they are.
		if (context instanceof BaseServerActivity) {
			((BaseServerActivity) context).finish();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		return server;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A server from getLastCustomNonConfigurationInstance() is kept; otherwise the application's current server is used.
		server = (ThinServer) getLastCustomNonConfigurationInstance();
		if (server == null)
		{
			server = (ThinServer) application.getServer();
		}
		// A retained server that differs from the application's current one means the connection
		// was replaced while the activity was recreated, so this activity is abandoned.
		if (application.getServer() == null || server != application.getServer())
		{
			Logger.debug(this, "Trying to start activity without server.");
			launchActivity(this, getHomeClass(), null);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (application.getServer() == null)
		{
			Logger.debug(this, "Server was lost while in the background.");
			launchActivity(this, getHomeClass(), null);
		}
		else if (server.isReconnecting())
		{
			// The tag check stops a second dialog being stacked on each resume while reconnecting;
			// a dialog restored after recreation is found the same way.
			if (getSupportFragmentManager().findFragmentByTag("reconnect_dialog") == null) {
				showReconnectDialog();
			}
		}
		else
		{
			hideReconnectDialog();
		}
	}

	public ThinServer getServer()
	{
		return server;
	}

	protected void hideReconnectDialog() {
		ReconnectDialogFragment alert = (ReconnectDialogFragment) getSupportFragmentManager().findFragmentByTag("reconnect_dialog");
		if(alert != null){
			alert.dismiss();
		}
	}
	protected void showReconnectDialog() {
		new ReconnectDialogFragment().show(getSupportFragmentManager(), "reconnect_dialog");
	}
}
