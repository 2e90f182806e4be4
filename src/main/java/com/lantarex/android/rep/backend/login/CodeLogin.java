/*
 * Endpoint paired with a single login code, fixed at construction.
 */
package com.lantarex.android.rep.backend.login;

import app.appliance.Endpoint;

public class CodeLogin extends Endpoint {
	public final String code;

	public CodeLogin(String host, int port, String path, String code) {
		super(host, port, path);
		this.code = code;
	}
}
