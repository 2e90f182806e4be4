/*
 * Maps each colour depth to a constant; fromValue searches all five linearly and gives null for a
 * code such as 32.
 */
package app.thin.message;

/** Pixel formats of screen updates: the code is the colour depth (64 = video). */
public enum ScreenFormat
{
	thinScreenFormat2(2),
	thinScreenFormat8(8),
	thinScreenFormat16(16),
	thinScreenFormat24(24),
	thinScreenFormat64(64);

	private final int code;

	ScreenFormat(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** The format with this code, or null if the code is unknown. */
	public static ScreenFormat fromValue(int code)
	{
		for (ScreenFormat format : values())
		{
			if (format.code == code)
			{
				return format;
			}
		}
		return null;
	}
}
