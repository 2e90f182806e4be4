package app.geometry;

import app.geometry.base.BaseRange;
import app.math.OperationsProvider;

/**
 * The overrides widen setRange, translate, setLow and setHigh to public. Every constructor
 * normalizes through BaseRange.
 */
public class Rect2<T extends Number> extends BaseRange<T>
{

	public Rect2(T initLen)
	{
		super(initLen);
	}

	@Override
	public void setRange(T yLow, T yHigh)
	{
		super.setRange(yLow, yHigh);
	}

	@Override
	public void translate(T offset)
	{
		super.translate(offset);
	}

	@Override
	public void setLow(T val)
	{
		super.setLow(val);
	}

	@Override
	public void setHigh(T val)
	{
		super.setHigh(val);
	}

	public Rect2(T initLow, T initHigh)
	{
		super(initLow, initHigh);
	}

	public Rect2(T initLow, T initHigh, OperationsProvider<T> valsProvider)
	{
		super(initLow, initHigh, valsProvider);
	}
	
	
}
