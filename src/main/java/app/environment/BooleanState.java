/*
 * Boolean state keyed by "0" and "1"; the empty key and the default are false.
 */
package app.environment;

public class BooleanState extends ValueState<Boolean> {

	@Override
	protected void initOptions() {
		addOption("0", false);
		addOption("1", true);
	}

	@Override
	protected Boolean defaultValue() {
		return false;
	}

}
