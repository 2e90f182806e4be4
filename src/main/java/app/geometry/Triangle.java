/*
 * A concrete triangle type whose constructor hands its vertices to BaseTriangle.
 */
package app.geometry;

import app.geometry.base.BaseTriangle;
import app.geometry.base.BasePoint;

public class Triangle<T extends Number> extends BaseTriangle<T>
{
	public Triangle(BasePoint<T> a, BasePoint<T> b, BasePoint<T> c)
	{
		super(a, b, c);
	}

	
}
