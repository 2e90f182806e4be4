/*
 * Integer ValueState: initOptions registers four options in ascending order, and defaultValue
 * supplies 0 to the superclass.
 */
package remote.sessionflags.values;

import app.environment.ValueState;

/**
 * Keys "-1" through "2" map to matching integers; the default is 0, not -1.
 */
public class CapElevateValues extends ValueState<Integer> {
	@Override
	protected void initOptions(){
		addOption("-1", -1);
		addOption("0", 0);
		addOption("1", 1);
		addOption("2", 2);
	}
	
	@Override
	protected Integer defaultValue(){
		return 0;
	}
}
