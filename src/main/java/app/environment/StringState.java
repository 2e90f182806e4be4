/*
 * Free-text state: setByKey stores any text unchanged instead of matching options, and the default
 * is empty.
 */
package app.environment;

public class StringState extends ValueState<String> {

	@Override
	protected void initOptions() {
		return;
	}

	@Override
	protected String defaultValue() {
		return "";
	}

	@Override
	public void setByKey(String text) {
		setValue(text);
	}

	public String getResolvedText() {
		return getValue();
	}
}
