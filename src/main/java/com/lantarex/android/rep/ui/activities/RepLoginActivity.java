/*
 * Login screen built on BaseLoginActivity with a LoginFormFragment and RepService; once logged in,
 * it starts MainActivity and finishes itself. A fragment tagged "login_web_view" can sit on top of
 * the form. completeLogin removes that fragment and then logs in with the returned key, and Back
 * removes it before any other handling.
 */
package com.lantarex.android.rep.ui.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.client.core.ClientService;
import app.rep.login.LoginFormFragment;
import com.lantarex.android.rep.base.RepController;
import com.lantarex.android.rep.base.RepService;
import com.lantarex.android.ui.base.BaseLoginActivity;

public class RepLoginActivity extends BaseLoginActivity<RepController, LoginFormFragment>
{
	public void completeLogin (String uglyKey)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(getSupportFragmentManager().findFragmentByTag("login_web_view"));
		transaction.commit();

		getLoginFragment().loginWithToken(uglyKey);
	}

	@Override
	public void onBackPressed ()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("login_web_view");
		if ( fragment != null )
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 0 triggers autofill of saved credentials whatever the grant results are.
		// Other codes are ignored.
		switch (requestCode)
		{
			case 0:
				getLoginFragment().autoFillSavedCredentials();
				break;
		}
	}

	@Override
	protected Class<? extends ClientService> getServiceClass ()
	{
		return RepService.class;
	}

	@Override
	public void openLoggedIn ()
	{
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected LoginFormFragment createLoginFragment ()
	{
		return new LoginFormFragment();
	}
}
