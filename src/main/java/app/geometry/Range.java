package app.geometry;

import app.geometry.base.BaseRange;
import app.math.OperationsProvider;

/**
 * The overrides widen setRange, translate, setLow and setHigh to public. Every constructor
 * normalizes through BaseRange.
 */
public class Range<T extends Number> extends BaseRange<T>
{

	public Range(T initLen)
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

	/**
	 * Writes the lower bound (the high slot) without normalizing, so a lower bound above the
	 * upper one stays until the upper one is raised.
	 */
	public void setMin(T val)
	{
		super.setFirst(val);
	}

	/**
	 * Writes the upper bound (the low slot) without normalizing.
	 */
	public void setMax(T val)
	{
		super.setSecond(val);
	}

	public Range(T initLow, T initHigh)
	{
		super(initLow, initHigh);
	}

	public Range(T initLow, T initHigh, OperationsProvider<T> valsProvider)
	{
		super(initLow, initHigh, valsProvider);
	}
	
	
}
