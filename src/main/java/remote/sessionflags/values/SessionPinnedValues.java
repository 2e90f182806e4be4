/*
 * Limits an integer session setting to five string keys, registered with addOption in initOptions,
 * and names its default through defaultValue.
 */
package remote.sessionflags.values;

import app.environment.ValueState;

/**
 * Keys "0" through "4" map to the same integers; default is 0.
 */
public class SessionPinnedValues extends ValueState<Integer> {
	@Override
	protected void initOptions(){
		addOption("0", 0);
		addOption("1", 1);
		addOption("2", 2);
		addOption("3", 3);
		addOption("4", 4);
	}
	
	@Override
	protected Integer defaultValue(){
		return 0;
	}
}
