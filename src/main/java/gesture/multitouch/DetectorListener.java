/*
 * Receives a pointer's raw events: a first-pointer gesture start, then downs, ups and cancels,
 * with moves grouped between onUpdateBegin and onUpdateEnd, plus a reset.
 */
package gesture.multitouch;

import app.geometry.Point2;

public interface DetectorListener {

	boolean onGestureStart(int pointerIndex, int pointerId, Point2<Float> mPos);
	/**
	 * The detector's handler clears its moved flag here and re-evaluates the gesture at
	 * onUpdateEnd only if a move changed a position.
	 */
	boolean onUpdateBegin();
	boolean onPointerDown(int pointerIndex, int pointerId, Point2<Float> mPos);
	boolean onPointerMove(int pointerIndex, int pointerId, Point2<Float> mPos);
	boolean onPointerUp(int pointerIndex, int pointerId, Point2<Float> mPos);
	boolean onUpdateEnd();
	boolean onPointerCancel(int pointerIndex, int pointerId, Point2<Float> mPos);
	
	void onReset();


}
