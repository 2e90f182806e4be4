/*
 * Registers three options through IntState's initOptions hook; no default is overridden here.
 */
package remote.sessionflags.values;

import app.environment.IntState;

/**
 * Integer flag accepting keys "0", "1" and "2", mapped to matching integers.
 */
public class CapSecurePromptValues extends IntState {
	@Override
	protected void initOptions(){
		addOption("0", 0);
		addOption("1", 1);
		addOption("2", 2);
	}
}
