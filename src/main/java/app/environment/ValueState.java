/*
 * Holds a value that is set either directly or by a string key looked up in an option table. Each
 * set is reported as an old/new pair on changeNotifier. The constructor calls defaultValue() and
 * initOptions() before subclass fields are initialized, and maps the empty key to the default.
 */
package app.environment;

import app.util.Logger;
import app.util.events.ChangeNotifier2;

import java.util.LinkedHashMap;

public abstract class ValueState<T> {
	private LinkedHashMap<String, T> options = new LinkedHashMap<String, T>();
	public ChangeNotifier2<T, T> changeNotifier = new ChangeNotifier2<T, T>();
	private T value;

	public ValueState() {
		this.value = defaultValue();
		this.addOption("", value);
		initOptions();
	}

	protected void addOption(String s, T e) {
		options.put(s, e);
	}

	protected abstract void initOptions();

	protected abstract T defaultValue();

	public T getValue() {
		return value;
	}

	public void setByKey(String value) {
		T oldValue = this.value;
		if (options.containsKey(value)) {
			this.value = options.get(value);
			changeNotifier.fire(oldValue, this.value);
		} else {
			// An unknown key keeps the current value and fires nothing, while setValue below fires
			// even when the value is unchanged.
			Logger.warning(this, "Unable to match environmentValue [" + value + "] to a state.");
		}
	}

	public void setValue(T value) {
		T oldValue = this.value;
		this.value = value;
		changeNotifier.fire(oldValue, this.value);
	}
}
