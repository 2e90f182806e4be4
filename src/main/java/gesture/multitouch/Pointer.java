package gesture.multitouch;

import app.geometry.Point2;

/**
 * A pointer tracked by the gesture detector, keeping its start, current and previous positions.
 * 
 */

public class Pointer extends PointerState {

	/**
	 * All three positions start as one point, so the first move leaves previous at the start.
	 */
	public Pointer(int pPointerId, Point2<Float> pScreenPos) {
		this.pointerId		= pPointerId;
		this.startPosition		= pScreenPos.copy();
		this.currentPosition	= this.startPosition;
		this.previousPosition	= this.currentPosition;
	}

	public boolean updatePosition(Point2<Float> point) {
		// Returns false for an unchanged position, letting onUpdateEnd skip updateGesture.
		if (!point.equals(this.currentPosition)) {
			// cache the previous

			this.previousPosition = this.currentPosition;
			// and save the new one for this event
			this.currentPosition = point.copy();
			return true;
		} else
			return false;
	}

	public boolean updatePosition(float pX, float pY) {
		return updatePosition(new Point2<Float>(pX,pY));
	}

}
