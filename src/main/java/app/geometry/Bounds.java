/*
 * Represents a rectangle over a numeric type T, built from x1, y1, x2, y2 or from one initial
 * value, and exposes its per-axis ranges publicly.
 */
package app.geometry;

import app.geometry.base.BaseRect;

/**
 * Widens getXRange and getYRange to public.
 */
public class Bounds<T extends Number> extends BaseRect<T>
{
	public Bounds(T x1, T y1, T x2, T y2)
	{
		super(x1, y1, x2, y2);
	}

	public Bounds(T initVal)
	{
		super(initVal);
	}
	
	@Override
	public Range<T> getXRange()
	{
		return super.getXRange();
	}
	
	@Override
	public Range<T> getYRange()
	{
		return super.getYRange();
	}
}
