package app.environment;

public class StringState extends ValueState<String> {
	private String text;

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
		String oldText = getResolvedText();
		this.text = text;
		this.changeNotifier.fire(oldText, this.text);
	}

	public String getResolvedText() {
		if (text != null) {
			return text;
		}
		return defaultValue();
	}
}
