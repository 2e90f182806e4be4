/*
 * Each feature has its own bit read with value(); e.g. back and refresh together give 2 | 16 = 18.
 */
package app.thin.message;

/** Web browser features of a shared screen; the values are bits of one mask. */
public enum ScreenFeatureFlags
{
	thinWebBrowserControlEnabled(1),
	thinWebBrowserBackButton(2),
	thinWebBrowserForwardButton(4),
	thinWebBrowserStopButton(8),
	thinWebBrowserRefreshButton(16);

	private final int value;

	ScreenFeatureFlags(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return value;
	}
}
