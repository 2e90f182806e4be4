/*
 * An axis-aligned rectangle stored as two ranges, x first and y second. Each range normalizes its
 * own pair, so any two opposite corners give the same rectangle. Width and height are the range
 * lengths. containsRect needs both axes to contain the other rectangle's ranges, with max bounds
 * included, so (0,0,10,10) contains (2,2,10,10).
 */
package app.geometry.base;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractPair;
import app.geometry.Range;
import app.geometry.Bounds;
import app.math.Numbers;
import app.math.OperationsProvider;

public class BaseRect<T extends Number> extends AbstractPair<Range<T>, Range<T>> implements ResultCallback<Bounds<T>>, OperationsProvider<T>
{
	
	private Numbers<T> coords;

	@SuppressWarnings("unchecked")
	public BaseRect(T x1, T y1, T x2, T y2)
	{
		// x1's runtime class picks the arithmetic for both axes.
		this(x1, y1, x2, y2, Numbers.forType((Class<T>) x1.getClass()));
	}
	
	public BaseRect(T oneVal)
	{
		this(oneVal, oneVal, oneVal, oneVal);
	}
	
	public BaseRect(T x1, T y1, T x2, T y2, OperationsProvider<T> valsProvider)
	{
		// (x1,x2) form the x range and (y1,y2) the y range, so the arguments are two corners. Each
		// Range normalizes its own pair.
		super(new Range<T>(x1, x2, valsProvider), new Range<T>(y1, y2, valsProvider));
		
		this.coords = valsProvider.getOperations();
	}

	@Override
	public Numbers<T> getOperations()
	{
		return this.coords;
	}
	
	protected Range<T> getXRange()
	{
		return super.getFirst();
	}
	
	protected Range<T> getYRange()
	{
		return super.getSecond();
	}

	public boolean containsRect(BaseRect<T> otherRect)
	{
		return this.getXRange().containsRange(otherRect.getXRange()) && this.getYRange().containsRange(otherRect.getYRange());
	}
	
	public T getHeight()
	{
		return this.getYRange().length();
	}
	
	public T getMinX()
	{
		return this.getXRange().getMin();
	}
	
	public T getMinY()
	{
		return this.getYRange().getMin();
	}
	
	public T getMaxX()
	{
		return this.getXRange().getMax();
	}
	
	public T getMaxY()
	{
		return this.getYRange().getMax();
	}
	
	public T getWidth()
	{
		return this.getXRange().length();
	}

	/**
	 * Example: corners (2,5) and (2,9) give width 0, so the result is true.
	 */
	public boolean hasZeroSize()
	{
		return this.coords.isEqual(this.getWidth(), 0) || this.coords.isEqual(this.getHeight(), 0);
	}

}
