/*
 * Limits an integer session setting to two string keys, registered with addOption, and names its
 * default through defaultValue.
 */
package remote.sessionflags.values;

import app.environment.ValueState;

/**
 * Keys "0" and "1" map to the same integers; default is 0.
 */
public class SessionDeclineValues extends ValueState<Integer> {
	@Override
	protected void initOptions(){
		addOption("0", 0);
		addOption("1", 1);
	}

	@Override
	protected Integer defaultValue() {
		return 0;
	}
}
