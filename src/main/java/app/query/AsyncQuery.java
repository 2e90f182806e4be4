/*
 * Runs runQuery on an AsyncTask background thread after an optional delay in milliseconds. An
 * interrupted sleep goes on to the query. A task cancelled by the end of the delay returns null
 * without querying, so null alone does not tell cancellation from failure.
 */
package app.query;

import android.content.Context;
import android.os.AsyncTask;

import app.appliance.ApplianceException;

public abstract class AsyncQuery<QueryResponse> extends AsyncTask<Void, Void, QueryResponse> {

	private Context context;
	private String query;
	private ApplianceException error;
	private int delay;

	public AsyncQuery(Context c, String query, int delay) {
		context = c;
		this.query = query;
		this.delay = delay;
	}

	protected ApplianceException getError() {
		return error;
	}

	@Override
	protected QueryResponse doInBackground(Void... params) {
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// fall through
			}
		}
		if (isCancelled()) {
			return null;
		}
		try {
			return runQuery(context, query);
		} catch (ApplianceException e) {
			// The exception is stored, not rethrown, and getError exposes it after null is
			// returned.
			error = e;
			return null;
		}
	}

	protected abstract QueryResponse runQuery(Context c, String query) throws ApplianceException;
}
