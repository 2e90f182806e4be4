/*
 * Each constant has its own power of two, so several methods combine into one int by OR-ing their
 * values, e.g. 4 | 8 = 12.
 */
package app.thin.message;

/** The ways a credentials prompt can be answered; the values are bits of one mask. */
public enum AuthMethod
{
	thinAuthMethodPredefined(1),
	thinAuthMethodTopLevel(2),
	thinAuthMethodUsernamePassword(4),
	thinAuthMethodPassword(8),
	thinAuthMethodUsername(16),
	thinAuthMethodUsernamePasswordSecure(32);

	private final int value;

	AuthMethod(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
