package app.geometry;

import app.geometry.base.BaseRect;

/**
 * Widens getXRange and getYRange to public.
 */
public class Size<T extends Number> extends BaseRect<T>
{
	public Size(T x1, T y1, T x2, T y2)
	{
		super(x1, y1, x2, y2);
	}

	public Size(T initVal)
	{
		super(initVal);
	}
	
	@Override
	public Rect2<T> getXRange()
	{
		return super.getXRange();
	}
	
	@Override
	public Rect2<T> getYRange()
	{
		return super.getYRange();
	}
}
