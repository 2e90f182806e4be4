/*
 * A generic 2D point stored as an x/y pair. Arithmetic goes through a Numbers instance taken from
 * an OperationsProvider at construction; without a provider, it is chosen from x's runtime class.
 * Distances are computed in T and converted to double only for the square root. midpoint always
 * works in float.
 */
package app.geometry.base;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractPair;
import app.geometry.Point2;
import app.math.Numbers;
import app.math.OperationsProvider;

public class BasePoint<T extends Number> extends AbstractPair<T, T> implements ResultCallback<Point2<T>>, OperationsProvider<T>
{
	protected Numbers<T> coords;
	
	public BasePoint(T pointVal)
	{
		this(pointVal, pointVal);
	}

	@Override
	public Numbers<T> getOperations()
	{
		return this.coords;
	}
	
	protected void setY(T y)
	{
		super.setSecond(y);
	}
	
	public Point2<Float> midpoint(BasePoint<T> otherPt)
	{
		float x = (this.getX().floatValue() + otherPt.getX().floatValue()) / 2.0f;
		float y = (this.getY().floatValue() + otherPt.getY().floatValue()) / 2.0f;
		
		return new Point2<Float>(x, y, Numbers.getFloatOperations());
	}
	
	protected void moveTowards(BasePoint<T> otherPt)
	{
		// Adds the other point's coordinates, so it translates by that point: (1,2) with (3,4)
		// gives (4,6).
		this.setX(this.coords.add(this.getX(), otherPt.getX()));
		this.setY(this.coords.add(this.getY(), otherPt.getY()));
	}

	public Point2<T> copy()
	{
		// The copy shares this point's Numbers instance.
		return new Point2<T>(this.getX(), this.getY(), this.coords);
	}
	
	public T getX()
	{
		return super.getFirst();
	}
	
	public T getY()
	{
		return super.getSecond();
	}

	@SuppressWarnings("unchecked")
	public BasePoint(T xVal, T yVal)
	{
		// The runtime class of xVal picks the arithmetic, so xVal must not be null.
		this(xVal, yVal, Numbers.forType((Class<T>) xVal.getClass()));
	}
	
	protected void setX(T x)
	{
		super.setFirst(x);
	}
	
	public T squaredDistanceTo(BasePoint<T> otherPt)
	{
		// The order of subtraction does not matter once the terms are squared: from (0,0) to (3,4)
		// this gives 9+16=25, and distanceTo returns 5.
		T dx = this.coords.subtract(otherPt.getX(), this.getX());
		T dy = this.coords.subtract(otherPt.getY(), this.getY());
		
		return this.coords.add(this.coords.multiply(dx, dx), this.coords.multiply(dy, dy));
	}
	
	public BasePoint(T xVal, T yVal, OperationsProvider<T> valsProvider)
	{
		super(xVal, yVal);
		
		this.coords = valsProvider.getOperations();
	}
	
	public double distanceTo(BasePoint<T> otherPt)
	{
		return Math.sqrt( this.squaredDistanceTo(otherPt).doubleValue() );
	}
}
