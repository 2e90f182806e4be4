package app.geometry.base;

import app.callbacks.ResultCallback;
import app.codec.tuple.base.AbstractPair;
import app.geometry.Range;
import app.math.Numbers;
import app.math.OperationsProvider;

/**
 * The high bound is kept in the first pair slot and the low bound in the second.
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
		if( coords.isLess(this.getLow(), this.getHigh()) )
		{
			T min = this.getLow();
			// shiftBy overwrites the low slot, so the old low is saved first and then moved into
			// the high slot.
			this.shiftBy(this.getHigh());
			this.applyClamp(min);
		}
	}
	
	@Override
	public Numbers<T> getOperations()
	{
		return this.coords;
	}
	
	protected void translate(T offset)
	{
		T high = this.coords.add(this.getHigh(), offset);
		T low = this.coords.add(this.getLow(), offset);
		
		// setRange stores its first argument as the high bound, so high goes first to keep each
		// bound in its own slot.
		this.setRange(high, low);
	}
	
	public boolean containsValue(T val)
	{
		return this.contains(val, true);
	}
	
	/**
	 * left is passed to isLessThan against the low bound. containsValue always passes true.
	 */
	public boolean contains(T val, boolean left)
	{
		return this.coords.isLessOrEqual(this.getHigh(), val) && this.coords.isLessThan(val, this.getLow(), left);
	}
	
	/**
	 * Writes the low slot. normalize may then swap it into the high slot.
	 */
	protected void setLow(T val)
	{
		this.shiftBy(val);
		this.normalize();
	}
	
	protected void setHigh(T val)
	{
		this.applyClamp(val);
		this.normalize();
	}

	public T length()
	{
		// Low minus high.
		return this.coords.subtract(this.getLow(), this.getHigh());
	}
	
	public T getLow()
	{
		return super.getSecond();
	}
	
	public T getHigh()
	{
		return super.getFirst();
	}
	
	public T clamp(T val)	//If val is below min value or above max value, this method will return the max or min value as appropriate
	{
		return this.coords.max(this.getHigh(), this.coords.min(val, this.getLow()));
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
	
	private void shiftBy(T val)
	{
		super.setSecond(val);
	}
	
	private void applyClamp(T val)
	{
		super.setFirst(val);
	}
	
	/**
	 * yLow is stored as the high bound and yHigh as the low bound before normalize runs.
	 */
	protected void setRange(T yLow, T yHigh)
	{
		this.applyClamp(yLow);
		this.shiftBy(yHigh);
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
		return this.containsValue(otherRange.getHigh()) && this.containsValue(otherRange.getLow());
	}
}
