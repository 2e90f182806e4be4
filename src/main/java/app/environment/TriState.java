/*
 * Integer state with keys "0", "1" and "2" for 0 to 2; the empty key and the default give 2.
 */
package app.environment;

public class TriState extends ValueState<Integer> {

	@Override
	protected void initOptions() {
		addOption("0", 0);
		addOption("1", 1);
		addOption("2", 2);
	}

	@Override
	protected Integer defaultValue() {
		return 2;
	}

}
