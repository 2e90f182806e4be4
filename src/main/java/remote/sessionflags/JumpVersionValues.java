/*
 * Options are registered through IntState's initOptions hook; no default is overridden here.
 */
package remote.sessionflags;

import app.environment.IntState;

/**
 * Integer flag accepting only keys "0" and "1", mapped to 0 and 1.
 */
public class JumpVersionValues extends IntState {
	@Override
	protected void initOptions(){
		addOption("0", 0);
		addOption("1", 1);
	}
}
