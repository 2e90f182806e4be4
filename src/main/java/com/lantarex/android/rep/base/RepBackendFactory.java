/*
 * Connector that builds one RepBackend for each endpoint, passing along the action hub and context
 * it was given.
 */
package com.lantarex.android.rep.base;

import android.content.Context;

import app.appliance.Endpoint;
import app.client.core.ServerConnector;
import app.util.ActionHub;

public class RepBackendFactory extends ServerConnector<RepBackend> {
    public RepBackendFactory(ActionHub actionHub, Context context) {
        super(actionHub, context);
    }

    @Override
    protected RepBackend createServer(ActionHub actionHub, Context context, Endpoint endpoint) {
        return new RepBackend(actionHub, context, endpoint);
    }
}
