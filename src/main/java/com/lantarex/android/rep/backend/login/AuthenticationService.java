/*
 * Android service that exposes an account authenticator to the system. onCreate builds the
 * Authenticator and onBind hands out its binder, so onBind relies on onCreate having run first,
 * which the service lifecycle provides.
 */
package com.lantarex.android.rep.backend.login;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class AuthenticationService extends Service {

	private Authenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		authenticator = new Authenticator(this);
	}

	/**
	 * Every account operation answers without doing any work: addAccount returns an empty Bundle,
	 * and all the other methods return null.
	 */
	private class Authenticator extends AbstractAccountAuthenticator {
		public Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
			// The returned Bundle is empty, so it carries no account, intent or error keys.
			return new Bundle();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String s) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
			return null;
		}
	}
}
