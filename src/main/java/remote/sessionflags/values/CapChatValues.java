/*
 * Boolean ValueState: initOptions maps three keys to Boolean values, and defaultValue returns
 * false for the superclass.
 */
package remote.sessionflags.values;

import app.environment.ValueState;

public class CapChatValues extends ValueState<Boolean> {
	@Override
	protected void initOptions(){
		// Mapping is inverted: "1" yields false, "0" yields true; default false.
		addOption("1", false);
		addOption("0", true);
		addOption("", true);
	}

	@Override
	protected Boolean defaultValue() {
		return false;
	}
}
