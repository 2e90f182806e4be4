/*
 * Fetches a ServerConfig for the query text through ApplianceClient on the background thread,
 * keeping AsyncQuery's delay, cancel and error handling.
 */
package app.query;

import android.content.Context;

import app.appliance.ApplianceClient;
import app.appliance.ApplianceException;
import app.conference.settings.ServerConfig;

public class ConfigQuery extends AsyncQuery<ServerConfig> {

	public ConfigQuery(Context c, String query, int delay) {
		super(c, query, delay);
	}

	@Override
	protected ServerConfig runQuery(Context c, String query) throws ApplianceException {
		return ApplianceClient.query(c, query);
	}

}
