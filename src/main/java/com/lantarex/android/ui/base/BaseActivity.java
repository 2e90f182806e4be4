/*
 * Shared base for the app's activities: it records the resumed activity in a static field, fires
 * resumeTracker and pauseTracker, and drives Lifecycle helpers that are all destroyed in
 * onDestroy. onCreate takes the application from the running ClientService. With no service, a
 * login activity starts it, and any other activity restarts the home activity in a cleared task
 * and finishes. On each resume the main helper either hands itself to onStateReady for setup or is
 * resumed, and each pause pauses it.
 */
package com.lantarex.android.ui.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.client.core.ClientApplication;
import app.client.core.ClientService;
import app.util.Logger;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;

import com.lantarex.android.ui.StringIds;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;

import java.util.LinkedList;

public abstract class BaseActivity<ThinApplication extends ClientApplication> extends AppCompatActivity
{
	/**
	 * Set in onResume and cleared in onPause, so it is null whenever no BaseActivity is in the
	 * foreground, such as between one activity pausing and the next resuming.
	 */
	private static BaseActivity currentActivity;

	public static BaseActivity getCurrent()
	{
		return currentActivity;
	}

	public static boolean isCurrentActive()
	{
		return currentActivity != null;
	}

	public static class AlertFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.setNegativeButtonRes(StringIds.ok, null);
			builder.setTitle(getArguments().getString("title"));
			builder.setMessage(getArguments().getString("message"));
			return builder.create();
		}
	}

	/**
	 * Notified with each activity as it resumes.
	 */
	public static ValueNotifier<BaseActivity> resumeTracker = new ValueNotifier<>();

	/**
	 * Notified with each activity as it pauses.
	 */
	public static ValueNotifier<BaseActivity> pauseTracker = new ValueNotifier<>();

	/**
	 * The error suffix is only added to a non-empty title; with a null or empty title no "title"
	 * key is stored and the dialog gets a null title. Example: title "Upload" with error true
	 * becomes "Upload" plus a space and the localized error string.
	 */
	public void showMessage(String message, final String title, final boolean error)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("message", message);
		if (title != null && title.length() > 0)
		{
			bundle.putString("title", title + (error ? " " + getString(StringIds.error) : ""));
		}

		AlertFragment frag = new AlertFragment();
		frag.setArguments(bundle);
		frag.show(getSupportFragmentManager(), "active_dialog");
	}

	protected ThinApplication application;

	private final LinkedList<Lifecycle> cleanups = new LinkedList<Lifecycle>();
	/**
	 * Must stay declared after cleanups, because field initializers run in order and
	 * createStateHelper adds to that list.
	 */
	private final Lifecycle stateHelper = createStateHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (ClientService.getInstance() != null)
		{
			application = (ThinApplication) ClientService.getInstance().getApp();
		}
		else if (this instanceof BaseLoginActivity)
		{
			((BaseLoginActivity) this).initService();
		}
		else
		{
			Logger.error(this, "Tried to resume a killed process, resetting application.");
			Intent intent = new Intent(this, getHomeClass());
			// Clearing the task discards the back stack left from the killed process, so the user
			// starts again from the home activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for (Lifecycle cleanup : cleanups)
		{
			cleanup.destroy();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		currentActivity = null;
		stateHelper.pause();
		pauseTracker.fire(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		currentActivity = this;
		// needsSetup chooses between first-time setup through the subclass and resuming a helper
		// that was already set up.
		if (stateHelper.needsSetup())
		{
			onStateReady(stateHelper);
		}
		else
		{
			stateHelper.resume();
		}
		resumeTracker.fire(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public ThinApplication getThinApp()
	{
		return application;
	}

	protected abstract void onStateReady(final Lifecycle helper);

	public Lifecycle createStateHelper()
	{
		final Lifecycle helper = new Lifecycle();
		cleanups.add(helper);
		return helper;
	}

	protected abstract Class<? extends BaseLoginActivity> getHomeClass();
}
