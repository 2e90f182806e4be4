package app.geometry.base;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractPair;
import app.geometry.Range;
import app.math.Numbers;
import app.math.OperationsProvider;

/**
 * The minimum is kept in the first pair slot and the maximum in the second.
 */
public class BaseRange<T extends Number> extends AbstractPair<T, T> implements ResultCallback<Range<T>>, OperationsProvider<T>
{
	
	protected Numbers<T> coords;
	
	public BaseRange(T initLen)
	{
		this(initLen, initLen);
	}

	private void order() //Swap the two bounds if they are out of order
	{
		if( coords.isLess(this.getMax(), this.getMin()) )
		{
			T max = this.getMax();
			// storeMax overwrites the max slot, so the old max is saved first and then moved into
			// the min slot.
			this.storeMax(this.getMin());
			this.storeMin(max);
		}
	}
	
	@Override
	public Numbers<T> getOperations()
	{
		return this.coords;
	}
	
	protected void translate(T offset)
	{
		T min = this.coords.add(this.getMin(), offset);
		T max = this.coords.add(this.getMax(), offset);
		
		// setRange stores its first argument as the minimum, so min goes first to keep each
		// bound in its own slot.
		this.setRange(min, max);
	}
	
	public boolean containsValue(T val)
	{
		return this.contains(val, true);
	}
	
	/**
	 * includeMax is passed to isLessThan against the maximum. containsValue always passes true.
	 */
	public boolean contains(T val, boolean includeMax)
	{
		return this.coords.isLessOrEqual(this.getMin(), val) && this.coords.isLessThan(val, this.getMax(), includeMax);
	}
	
	/**
	 * Writes the max slot. normalize may then swap it into the min slot.
	 */
	protected void setUpperBound(T val)
	{
		this.storeMax(val);
		this.normalize();
	}
	
	protected void setLowerBound(T val)
	{
		this.storeMin(val);
		this.normalize();
	}

	public T length()
	{
		// Max minus min.
		return this.coords.subtract(this.getMax(), this.getMin());
	}
	
	public T getMax()
	{
		return super.getSecond();
	}
	
	public T getMin()
	{
		return super.getFirst();
	}
	
	public T clamp(T val)	//If val is below min value or above max value, this method will return the max or min value as appropriate
	{
		return this.coords.max(this.getMin(), this.coords.min(val, this.getMax()));
	}
	
	protected void normalize()
	{
		this.order();
	}
	
	@SuppressWarnings("unchecked")
	public BaseRange(T initLow, T initHigh)
	{
		// The operations come from initLow's runtime class, so initLow must not be null.
		this(initLow, initHigh, Numbers.forType((Class<T>) initLow.getClass()));
	}
	
	private void storeMax(T val)
	{
		super.setSecond(val);
	}
	
	private void storeMin(T val)
	{
		super.setFirst(val);
	}
	
	/**
	 * min is stored in the min slot and max in the max slot before normalize runs.
	 */
	protected void setRange(T min, T max)
	{
		this.storeMin(min);
		this.storeMax(max);
		this.normalize();
	}

	public BaseRange(T initLow, T initHigh, OperationsProvider<T> valsProvider)
	{
		super(initLow, initHigh);
		
		this.coords = valsProvider.getOperations();
		// Normalizing here means the slot order holds right after construction.
		this.normalize();
	}

	public boolean containsRange(BaseRange<T> otherRange)
	{
		// Both ends of the other range must pass containsValue.
		return this.containsValue(otherRange.getMin()) && this.containsValue(otherRange.getMax());
	}
}
