/*
 * Specializes the host checker for ServerConfig responses. Each check builds a ConfigQuery, starts
 * it at once and, when it completes, hands the config or the query's error back to the base view's
 * result setters. Saved responses are rebuilt by constructing a ServerConfig from their encoded
 * string.
 */
package com.lantarex.android.ui.login;

import android.content.Context;
import android.util.AttributeSet;

import app.conference.settings.ServerConfig;
import app.query.ConfigQuery;

public class MechListLoginHostCheckerView extends HostCheckerView<ServerConfig> {
    public MechListLoginHostCheckerView(Context context) {
        super(context);
    }

    public MechListLoginHostCheckerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MechListLoginHostCheckerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ConfigQuery createQueryTask(Context context, String hostAndPort, int delay) {
        ConfigQuery query = new ConfigQuery(context, hostAndPort, delay) {
            @Override
            protected void onPostExecute(ServerConfig serverConfig) {
                super.onPostExecute(serverConfig);

                // A cancelled query was replaced or stopped by the base view, so its outcome must
                // not overwrite the current state.
                if (isCancelled()) {
                    return;
                }

                // A null config counts as failure and is reported with the error the query
                // recorded.
                if (serverConfig == null) {
                    setQueryResultFailed(this.getError());
                } else {
                    setQueryResultSucceeded(serverConfig);
                }
            }
        };
        query.execute();
        return query;
    }

    @Override
    protected ServerConfig parseResponse(String lastResponse) {
        return new ServerConfig(lastResponse);
    }
}
