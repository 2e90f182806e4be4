/*
 * Represents a one-dimensional interval over numeric type T, built on BaseRange, with its
 * protected mutators made public. setRange, translate and the bound setters go through BaseRange's
 * own logic. setMin and setMax write the raw pair slots directly. An optional OperationsProvider
 * supplies the arithmetic on T.
 */
package app.geometry;

import app.geometry.base.BaseRange;
import app.math.OperationsProvider;

/**
 * The overrides widen setRange, translate, setUpperBound and setLowerBound to public. Every constructor
 * normalizes through BaseRange.
 */
public class Range<T extends Number> extends BaseRange<T>
{

	public Range(T initLen)
	{
		super(initLen);
	}

	@Override
	public void setRange(T min, T max)
	{
		super.setRange(min, max);
	}

	@Override
	public void translate(T offset)
	{
		super.translate(offset);
	}

	@Override
	public void setUpperBound(T val)
	{
		super.setUpperBound(val);
	}

	@Override
	public void setLowerBound(T val)
	{
		super.setLowerBound(val);
	}

	/**
	 * Writes the lower bound (the min slot) without normalizing, so a lower bound above the
	 * upper one stays until the upper one is raised.
	 */
	public void setMin(T val)
	{
		super.setFirst(val);
	}

	/**
	 * Writes the upper bound (the max slot) without normalizing.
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
