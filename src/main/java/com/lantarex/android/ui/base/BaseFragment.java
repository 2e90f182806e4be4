/*
 * Fragment counterpart of BaseActivity: it keeps Lifecycle helpers that are destroyed in
 * onDestroy, hands the main helper to onStateReady on a resume that needs setup and otherwise
 * resumes it, and pauses it on each pause. The host activity is cached in onCreate and the
 * application is read from it in onActivityCreated, which must come after.
 */
package com.lantarex.android.ui.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.client.core.ClientApplication;
import app.util.events.Lifecycle;

import java.util.LinkedList;

public abstract class BaseFragment<ThinApplication extends ClientApplication, ThinActivity extends BaseActivity>
extends Fragment
{
	private final LinkedList<Lifecycle> cleanups = new LinkedList<Lifecycle>();
	/**
	 * Declared after cleanups so the list exists when createStateHelper adds this helper.
	 */
	private final Lifecycle stateHelper = createStateHelper();
	protected ThinApplication app;
	protected ThinActivity activity;

	/**
	 * Set once in onActivityCreated and never cleared.
	 */
	private boolean attached = false;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		for (Lifecycle cleanup : cleanups)
		{
			cleanup.destroy();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stateHelper.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (stateHelper.needsSetup())
		{
			onStateReady(stateHelper);
		}
		else
		{
			stateHelper.resume();
		}
	}

	/**
	 * A disabled item keeps its icon but drawn at alpha 127, about half of the fully opaque 255,
	 * so its state stays visible.
	 */
	protected void setMenuItemEnabled(MenuItem item, boolean enabled)
	{
		if (enabled)
		{
			item.setEnabled(true);
			item.getIcon().setAlpha(255);
		}
		else
		{
				item.setEnabled(false);
				item.getIcon().setAlpha(127);
			}
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		this.attached = true;
		// activity is only assigned in onCreate.
		app = (ThinApplication) activity.getThinApp();
	}

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		activity = (ThinActivity) getActivity();
	}

	protected boolean isAttached()
	{
		return attached;
	}

	protected abstract void onStateReady(final Lifecycle helper);

	public Lifecycle createStateHelper()
	{
		final Lifecycle helper = new Lifecycle();
		cleanups.add(helper);
		return helper;
	}
}
