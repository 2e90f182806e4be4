/*
 * Keeps the width, height and pixel array passed in; getPixels returns that same array, not a
 * copy.
 */
package app.thin.frames;

/**
 * A block of ARGB pixels, row by row.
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

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int[] getPixels()
	{
		return pixels;
	}
}
