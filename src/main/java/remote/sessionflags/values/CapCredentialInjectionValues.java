/*
 * Integer ValueState whose three options come from initOptions and whose default of 0 comes from
 * defaultValue.
 */
package remote.sessionflags.values;

import app.environment.ValueState;

/**
 * Keys "0" through "2" map to the same integers; default is 0.
 */
public class CapCredentialInjectionValues extends ValueState<Integer> {
	@Override
	protected void initOptions() {
		addOption("0", 0);
		addOption("1", 1);
		addOption("2", 2);
	}
	
	@Override
	protected Integer defaultValue(){
		return 0;
	}
}
