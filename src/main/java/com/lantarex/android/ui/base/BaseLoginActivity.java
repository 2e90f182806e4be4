/*
 * Login entry activity that shows a splash image while the client service starts, then shows the
 * login fragment or goes straight to the logged-in screen. The splash fades only after both the
 * 2000 ms delay and the service start signal have occurred, in either order, and only when no
 * launch URI is set. When the service is already running, a connected server leads to
 * openLoggedIn; otherwise the login fragment is added and the splash hidden at once.
 */
package com.lantarex.android.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import app.client.core.ClientApplication;
import app.client.core.ClientService;
import app.util.Logger;
import app.util.events.Lifecycle;
import app.util.events.VoidCallback;

import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;

import java.lang.ref.WeakReference;

public abstract class BaseLoginActivity<ThinApplication extends ClientApplication, ThinLoginFragment extends BaseLoginFragment>
	extends BaseActivity<ThinApplication>
{
	private ImageView splash;
	private ThinLoginFragment loginFragment;
	private Animation fadeOut;
	private boolean fadeRequested;
	private boolean initialized;
	private Uri launchUri;

	/**
	 * Holds the activity weakly so a pending delayed message does not keep a finished activity
	 * alive; once the activity is collected the message does nothing.
	 */
	private static class SplashHandler extends Handler {
		private final WeakReference<BaseLoginActivity> activityRef;

		SplashHandler(BaseLoginActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseLoginActivity activity = activityRef.get();
			if (activity != null) {
				activity.fadeSplash();
			}
		}
	}

	/**
	 * Creates the login fragment and adds it to its container unless one already exists.
	 */
	private void ensureLoginFragment()
	{
		// A fragment restored by the fragment manager is found by tag in onCreate, so this guard
		// stops a second one being added after recreation.
		if (loginFragment == null)
		{
			loginFragment = createLoginFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(ResId.login_fragment_container, loginFragment, "login_fragment");
			transaction.commit();
		}
	}

	private void fadeSplash()
	{
		// Recorded even before the service has started, so onInitialized can trigger the fade
		// later.
		fadeRequested = true;
		if (initialized && launchUri == null)
		{
			splash.startAnimation(fadeOut);
		}
	}

	/**
	 * Called once the service has started; fades the splash if its delay has already passed.
	 */
	private void onInitialized()
	{
		initialized = true;
		if (fadeRequested)
		{
			fadeSplash();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		launchUri = getIntent().getData();

		loginFragment = (ThinLoginFragment) getSupportFragmentManager().findFragmentByTag("login_fragment");
		setContentView(LayoutIds.activity_login_base);
		splash = findViewById(ResId.login_splash);

		// In this branch BaseActivity.onCreate has already called initService, so application
		// stays null until the start signal arrives.
		if (ClientService.getInstance() == null)
		{
			fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			fadeOut.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					splash.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationStart(Animation animation)
				{

				}
			});
			new SplashHandler(this).sendEmptyMessageDelayed(0, 2000);
		}
		else if (application.getServer() != null && application.getServer().isConnected())
		{
			openLoggedIn();
		}
		else
		{
			ensureLoginFragment();
			splash.setVisibility(View.GONE);
		}
	}

	public Uri getLaunchUri()
	{
		return launchUri;
	}

	public ThinLoginFragment getLoginFragment()
	{
		return loginFragment;
	}

	public void initService()
	{
		Logger.debug(this, "Starting service.");
		// The subscription, tied to a fresh helper destroyed in onDestroy, is made before
		// startService so the callback is in place when the service signals it has started; the
		// callback then sets application, adds the login fragment and may fade the splash.
		ClientService.startSignal.subscribe(createStateHelper(), new VoidCallback()
		{
			@Override
			public void invoke()
			{
				application = (ThinApplication) ClientService.getInstance().getApp();
				ensureLoginFragment();
				onInitialized();
			}
		});
		startService(new Intent(getApplicationContext(), getServiceClass()));
	}

	public void setLaunchUri(Uri uri)
	{
		this.launchUri = uri;
	}

	protected abstract Class<? extends ClientService> getServiceClass();

	@Override
	public void onStateReady(Lifecycle state)
	{
	}

	protected abstract ThinLoginFragment createLoginFragment();

	@Override
	protected Class<? extends BaseLoginActivity> getHomeClass()
	{
		return null;
	}

	protected abstract void openLoggedIn();
}
