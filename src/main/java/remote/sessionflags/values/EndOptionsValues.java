/*
 * Integer ValueState mapping keys "0" through "3" to the same integers. defaultValue returns 0,
 * and setByKey passes each key straight to ValueState.
 */
package remote.sessionflags.values;

import app.environment.ValueState;

public class EndOptionsValues extends ValueState<Integer> {
	@Override
	protected void initOptions() {
		addOption("0", 0);
		addOption("1", 1);
		addOption("2", 2);
		addOption("3", 3);
	}
	
	@Override
	protected Integer defaultValue(){
		return 0;
	}
	
	/**
	 * Only delegates to the superclass, so keys resolve exactly as listed in initOptions.
	 */
	@Override
	public void setByKey(String key){
		super.setByKey(key);
	}
}
