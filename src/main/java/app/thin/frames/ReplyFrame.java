package app.thin.frames;

/**
 * A block of ARGB pixels, row by row: getKind() is the width, getFlags() the height and
 * getPayload() the pixels.
 */
public class ReplyFrame
{
	private final int width;
	private final int height;
	private final int[] pixels;

	public ReplyFrame(int width, int height, int[] pixels)
	{
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public int getKind()
	{
		return width;
	}

	public int getFlags()
	{
		return height;
	}

	public int[] getPayload()
	{
		return pixels;
	}
}
