package gesture.multitouch;

import app.geometry.Point2;

/**
 * Moves in a batch arrive between onUpdateBegin and onUpdateEnd; hasMoved relies on that order.
 */
public interface DetectorListener {

	boolean onGestureStart(int pressed, int pointerId, Point2<Float> mPos);
	boolean onUpdateBegin();
	boolean onPointerDown(int pressed, int pointerId, Point2<Float> mPos);
	boolean onPointerMove(int event, int pointerId, Point2<Float> mPos);
	boolean onPointerUp(int event, int pointerId, Point2<Float> mPos);
	boolean onUpdateEnd();
	boolean onPointerCancel(int event, int pointerId, Point2<Float> mPos);
	
	void onReset();


}
