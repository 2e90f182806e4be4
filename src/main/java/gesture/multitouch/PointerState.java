/*
 * Holds a pointer's id and its start, current and previous positions; subclasses fill these
 * fields.
 */
package gesture.multitouch;

import app.geometry.Point2;

public class PointerState {

	protected int		pointerId		= 0;
	
	protected Point2<Float>	previousPosition	= null ;
	protected Point2<Float>	currentPosition		= null ;
	protected Point2<Float>	startPosition		= null;
	
	protected PointerState() { }

	public Point2<Float> getStartPosition() {
		return startPosition;
	}

	public int getPointerId()	{ return pointerId	;}
		
	/**
	 * Both getters dereference the field, so they throw NullPointerException until a subclass sets
	 * these positions.
	 */
	public Point2<Float> getCurrentPosition()	{ return currentPosition.copy()	;}
	public Point2<Float> getPreviousPosition()	{ return previousPosition.copy();}
}
