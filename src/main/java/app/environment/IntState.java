/*
 * Integer state whose default, also bound to the empty key, is 0.
 */
package app.environment;

public class IntState extends ValueState<Integer> {

	@Override
	protected Integer defaultValue() {
		return 0;
	}

	@Override
	protected void initOptions() {
		throw new AbstractMethodError();
	}

}
