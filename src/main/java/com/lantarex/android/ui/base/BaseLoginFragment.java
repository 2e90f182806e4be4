package com.lantarex.android.ui.base;

import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.client.core.ClientApplication;
import app.conference.settings.ServerSettings;
import app.restrictions.RestrictionsListener;
import app.restrictions.RestrictionsMonitor;

import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;
import com.lantarex.android.ui.StringIds;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.login.HostCheckerListener;
import com.lantarex.android.ui.login.HostCheckerView;

public abstract class BaseLoginFragment<
	ThinApplication extends ClientApplication,
	ThinLoginActivity extends BaseLoginActivity,
	QueryResponse extends ServerSettings>
	extends BaseFragment<ThinApplication, ThinLoginActivity>
	implements HostCheckerListener<QueryResponse>
{

	private RestrictionsMonitor restrictionsMonitor;
	/**
	 * This filter matches connectivity change broadcasts and is registered on every resume.
	 */
	protected final IntentFilter connectivityFilter = new IntentFilter(
		ConnectivityManager.CONNECTIVITY_ACTION);

	public static class ErrorDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.setTitle(getArguments().getString("title"));
			builder.setMessage(getArguments().getString("message"));
			builder.setNeutralButtonRes(StringIds.ok, null);
			return builder.create();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// restrictionsMonitor exists only if onActivityCreated ran.
		restrictionsMonitor.unregister();
	}

	@Override
	public void onPause()
	{
		// This undoes onResume step by step. unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered, so it relies on the matching registration in onResume.
		super.onPause();
		getHostChecker().setLoginHostCheckerListener(null);
		activity.unregisterReceiver(getHostChecker().getConnectionChangedBroadcastReceiver());
		app.getServerSource().pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getHostChecker().setLoginHostCheckerListener(this);
		activity.registerReceiver(getHostChecker().getConnectionChangedBroadcastReceiver(),
		                          connectivityFilter);
		app.getServerSource().resume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	               ViewGroup container,
	               Bundle savedInstanceState)
	{

		// With attachToRoot false the view is returned for the fragment to attach. The subclass
		// form below is attached straight into formContainer.
		View content = inflater.inflate(LayoutIds.fragment_login_base, container, false);
		ViewGroup formContainer = content.findViewById(ResId.login_form_container);
		inflater.inflate(getLayoutResId(), formContainer);

		TextView versionText = content.findViewById(ResId.login_version_text);
		versionText.setText(getVersionText());

		return content;
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		restrictionsMonitor = new RestrictionsMonitor(getActivity(), new RestrictionsListener()
		{
			@Override
			public void onRestrictionsChanged(Bundle bundle, boolean first)
			{
				// Every restriction read is forwarded, the first (at creation) and each change, with
				// the flag passed through unchanged.
				onRestrictionsRead(bundle, first);
			}
		});
	}

	/**
	 * Display some kind of error dialog
	 *
	 * @param message message to show
	 * @param error   if the message is an error
	 */
	protected void showErrorDialog(String message, boolean error)
	{
		Bundle args = new Bundle();
		// The title is the company string, plus a space and the error string when error is true.
		args.putString("title",
		               getString(StringIds.company) + (error ? " " + getString(
			               StringIds.error) : ""));
		args.putString("message", message);
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "active_dialog");

	}

	/**
	 * Gets the app's restrictions, read first at creation (firstCheck true), then on each change.
	 * This does nothing by default.
	 */
	protected void onRestrictionsRead(Bundle restrictions, boolean firstCheck)
	{

	}

	protected abstract HostCheckerView getHostChecker();

	protected abstract int getLayoutResId();

	protected abstract String getVersionText();


}
