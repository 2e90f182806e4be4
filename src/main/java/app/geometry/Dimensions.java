/*
 * Holds a width and height pair over numeric type T. The setters write straight into the pair
 * slots that BaseSize reads. An optional OperationsProvider supplies the arithmetic on T.
 */
package app.geometry;

import app.geometry.base.BaseSize;
import app.math.OperationsProvider;

/**
 * Width is written to the first pair slot and height to the second, which is where BaseSize reads
 * them.
 */
public class Dimensions<T extends Number> extends BaseSize<T>
{
	public Dimensions(T dimVal)
	{
		super(dimVal);
	}

	public void setHeight(T height)
	{
		super.setSecond(height);
	}

	public void setWidth(T width)
	{
		super.setFirst(width);
	}

	public Dimensions(T width, T height)
	{
		super(width, height);
	}

	public Dimensions(T width, T height, OperationsProvider<T> valsProvider)
	{
		super(width, height, valsProvider);
	}
	
	
}
