/*
 * Turns environment change events into callbacks for subclasses, one per key. The constructor
 * subscribes to the manager's change notifier for the lifetime of lf. Each event carries a set of
 * changed keys and an id. Each key's current value is read back from the manager and routed by
 * whether the id is empty.
 */
package app.environment;

import app.thin.message.EnvKey;
import app.thin.message.EnvironmentManager;
import app.util.ByteArray;
import app.util.Logger;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;

import java.util.EnumSet;

public abstract class EnvironmentWatcher {
	private EnvironmentManager manager;

	public EnvironmentWatcher(EnvironmentManager environmentManager, Lifecycle lf) {
		manager = environmentManager;
		manager.changeNotifier.subscribe(lf, new PairCallback<EnumSet<EnvKey>, ByteArray>() {
			@Override
			public void onPair(EnumSet<EnvKey> keys, ByteArray id) {
				for (EnvKey k : keys) {
					// The event names keys only, so each value is fetched from the manager, with
					// "" as the fallback.
					String value = manager.getValue(k, "", id);
					// An empty id goes to onValueChanged, and any non-empty id goes to the
					// detailed callback along with that id.
					if (id.size() == 0) {
						Logger.debug(this, "Environment value changed: " + k.name() + " = " + value);
						onValueChanged(k, value);
					} else {
						Logger.debug(this, "Environment value changed: " + k.name() + " = " + value + " [" + id + "]");
						onValueChangedDetailed(k, value, id);
					}
				}
			}
		});
	}

	public EnvironmentManager getManager() {
		return manager;
	}

	protected abstract void onValueChanged(EnvKey key, String value);

	protected abstract void onValueChangedDetailed(EnvKey key, String value, ByteArray id);
}
