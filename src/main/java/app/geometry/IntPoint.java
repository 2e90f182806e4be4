/*
 * A mutable integer x/y point with public fields; equals compares coordinates through isAt.
 */
package app.geometry;

/**
 * Simple x, y point struct.
 */
public class IntPoint
{
	public int x;
	public int y;
	
	public IntPoint()
	{
		
	}
	
	public IntPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public boolean isAt(int x, int y)
	{
		return this.x == x && this.y == y;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object otherObj)
	{
		// The instanceof test also rejects null, before the cast below.
		if( !(otherObj instanceof IntPoint) )
			return false;
		
		if( this == otherObj )
			return true;
		
		IntPoint otherIntPoint = (IntPoint)otherObj;
		
		return this.isAt(otherIntPoint.x, otherIntPoint.y);
	}
	
	
}
