/*
 * A concrete point type. Its overrides make BasePoint's protected setX, setY and moveTowards
 * public, and each one delegates unchanged; the constructors pass straight through.
 */
package app.geometry;

import app.geometry.base.BasePoint;
import app.math.OperationsProvider;

public class Point2<T extends Number> extends BasePoint<T>
{
	public Point2(T pointVal)
	{
		super(pointVal);
	}

	@Override
	public void setX(T pointVal)
	{
		super.setX(pointVal);
	}

	@Override
	public void setY(T pointVal)
	{
		super.setY(pointVal);
	}

	@Override
	public void moveTowards(BasePoint<T> pt)
	{
		super.moveTowards(pt);
	}

	public Point2(T xVal, T yVal)
	{
		super(xVal, yVal);
	}

	public Point2(T xVal, T yVal, OperationsProvider<T> valsProvider)
	{
		super(xVal, yVal, valsProvider);
	}
	
	
}
