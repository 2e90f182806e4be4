/*
 * Long state set by parsing text: "42" sets 42, while "4x2" fails to parse and sets 0.
 */
package app.environment;

public class LongState extends ValueState<Long> {

	@Override
	protected void initOptions() {
		return;
	}

	@Override
	public void setByKey(String value) {
		try {
			setValue(Long.valueOf(value));
		} catch (NumberFormatException e) {
			setValue(0L);
		}
	}

	@Override
	protected Long defaultValue() {
		return 0L;
	}

}
