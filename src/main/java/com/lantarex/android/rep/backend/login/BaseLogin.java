/*
 * Endpoint location (host, port, path) plus username, password and domain, all final and set once
 * in the constructor.
 */
package com.lantarex.android.rep.backend.login;

import app.appliance.Endpoint;

public class BaseLogin extends Endpoint {
	public final String username;
	public final String password;
	public final String domain;

	public BaseLogin(String host, int port, String path, String username, String password, String domain) {
		super(host, port, path);
		this.username = username;
		this.password = password;
		this.domain = domain;
	}
}
