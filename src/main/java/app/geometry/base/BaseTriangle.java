package app.geometry.base;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractTriple;
import app.geometry.Point2;
import app.geometry.Triangle;
import app.math.Numbers;
import app.math.OperationsProvider;

public class BaseTriangle<T extends Number> extends AbstractTriple<Point2<T>, Point2<T>, Point2<T>> implements ResultCallback<Triangle<T>>, OperationsProvider<T>
{
	
	protected Numbers<T> coords;
	/**
	 * Holds side lengths set by computeSideLengths, where index i is the side opposite vertex i. It is
	 * filled once, in the constructor.
	 */
	float[] sideLengths = new float[3];

	public BaseTriangle(BasePoint<T> a, BasePoint<T> b, BasePoint<T> c)
	{
		// Copies keep the cached lengths in step with the stored vertices.
		super(a.copy(), b.copy(), c.copy());
		
		this.coords = a.getOperations();
		this.computeSideLengths();
	}
	
	private void computeSideLengths()
	{
		this.sideLengths[0] = (float)(this.getB().distanceTo(this.getC()));	//Length of the side opposite A
		this.sideLengths[1] = (float)(this.getC().distanceTo(this.getA()));	//Length of the side opposite B
		this.sideLengths[2] = (float)(this.getA().distanceTo(this.getB()));	//Length of the side opposite C
	}
	
	@Override
	public Numbers<T> getOperations()
	{
		return this.coords;
	}

	/**
	 * The mean of the three vertices. For example, (0,0), (4,0), (0,3) give (4/3, 1).
	 */
	public Point2<Float> centroid()
	{
		return new Point2<Float>(
				Numbers.getFloatOperations().divide(
						Numbers.getFloatOperations().add(
								this.getA().getX(),
								Numbers.getFloatOperations().add(this.getB().getX(), this.getC().getX())), 3),
				
				Numbers.getFloatOperations().divide(
						Numbers.getFloatOperations().add(
								this.getA().getY(),
								Numbers.getFloatOperations().add(this.getB().getY(), this.getC().getY())), 3));
	}
	
	/**
	 * The sum of the cached lengths, in float.
	 */
	public float perimeter()
	{
		return this.sideLengths[0] + this.sideLengths[1] + this.sideLengths[2];
	}

	/**
	 * Returns the stored copy, not the point that was passed in.
	 */
	public BasePoint<T> getA()
	{
		return super.getFirst();
	}
	
	public BasePoint<T> getB()
	{
		return super.getSecond();
	}
	
	public BasePoint<T> getC()
	{
		return super.getThird();
	}
}
