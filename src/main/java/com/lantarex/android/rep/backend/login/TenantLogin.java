/*
 * Endpoint paired with a tenant value, set once at construction.
 */
package com.lantarex.android.rep.backend.login;

import app.appliance.Endpoint;

public class TenantLogin extends Endpoint {
	public final String tenant;

	public TenantLogin(String host, int port, String path, String tenant) {
		super(host, port, path);
		this.tenant = tenant;
	}
}
