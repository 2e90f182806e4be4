/*
 * A width/height pair with a Numbers instance for arithmetic. That instance comes from the width's
 * runtime class unless a provider is given. area multiplies in T, while center always computes in
 * float.
 */
package app.geometry.base;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractPair;
import app.geometry.Dimensions;
import app.geometry.Point2;
import app.math.Numbers;
import app.math.OperationsProvider;

public class BaseSize<T extends Number> extends AbstractPair<T, T> implements ResultCallback<Dimensions<T>>, OperationsProvider<T>
{
	protected Numbers<T> coords;
	
	public BaseSize(T dimVal)
	{
		this(dimVal, dimVal);
	}
	
	@Override
	public Numbers<T> getOperations()
	{
		return this.coords;
	}
	
	public T area()
	{
		return this.coords.multiply(this.getWidth(), this.getHeight());
	}
	
	/**
	 * Builds a new Dimensions object with the same width, height and operations.
	 */
	public Dimensions<T> copy()
	{
		return new Dimensions<T>(this.getWidth(), this.getHeight(), this.getOperations());
	}
	
	public Point2<Float> center()
	{
		// Example: a 5 by 3 size gives (2.5, 1.5), even for integer T, because the division is
		// done in float.
		return new Point2<Float>(this.getWidth().floatValue() / 2, this.getHeight().floatValue() / 2);
	}
	
	public T getHeight()
	{
		return super.getSecond();
	}
	
	public T getWidth()
	{
		return super.getFirst();
	}

	@SuppressWarnings("unchecked")
	public BaseSize(T width, T height)
	{
		// width must not be null, since its class picks the arithmetic.
		this(width, height, Numbers.forType((Class<T>) width.getClass()));
	}

	public BaseSize(T width, T height, OperationsProvider<T> valsProvider)
	{
		super(width, height);
		
		this.coords = valsProvider.getOperations();
	}
}
