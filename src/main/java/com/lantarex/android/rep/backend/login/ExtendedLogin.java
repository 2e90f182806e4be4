/*
 * Username and password login that carries an extra TextPair and always passes an empty domain.
 */
package com.lantarex.android.rep.backend.login;

import app.session.model.TextPair;

public class ExtendedLogin extends BaseLogin {
	public final TextPair extras;

	public ExtendedLogin(String host, int port, String path, String username, String password, TextPair extras) {
		super(host, port, path, username, password, "");
		this.extras = extras;
	}
}
