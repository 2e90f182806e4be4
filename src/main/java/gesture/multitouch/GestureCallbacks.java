package gesture.multitouch;

import app.geometry.base.BasePoint;

/**
 * An interface to handle gestures
 *
 */

public interface GestureCallbacks {
	/**
	 * Indicates that a scale gesture is over.
	 */
	void onScaleEnd();

	/**
	 * Indicates that a drag is starting.
	 * 
	 * @param pTapCount
	 *          the number of taps made before the drag
	 * @param pPointerCount
	 *          the number of pointers that are being used
	 */
	void onDragBegin(int pTapCount, int pPointerCount);

	/**
	 * The pointers moved during a drag.
	 * 
	 * @param pTapCount
	 *          the number of taps made before the drag
	 * @param pPointerCount
	 *          the number of pointers that are being used
	 * @param pFocus
	 *          the current focus of the pointers
	 * @param pDxLocal
	 *          the change of the focus on the x axis since the last step
	 * @param pDyLocal
	 *          the change of the focus on the y axis since the last step
	 */
	void onDragStep(int pTapCount, int pPointerCount, BasePoint<Float> pFocus, float pDxLocal, float pDyLocal);

	/**
	 * The pointers are moving away from or closer to each other after {@link #onScaleBegin}
	 * 
	 * @param pFocus
	 *          the current focus of the pointers
	 * @param pFactorLocal
	 *          the ratio of the current distance between pointers and the previous one
	 */
	void onScale(BasePoint<Float> pFocus, float pFactorLocal);

	/**
	 * A single pointer has been held down without a drag or scale starting.
	 * 
	 */
	void onLongPress(PointerState pointStart);

	/**
	 * The state just changed to scale
	 */
	void onScaleBegin();

	/**
	 * A pointer has stayed down for the tap timeout.
	 * 
	 */
	void onShowPress(PointerState pointStart);

	/**
	 * The drag gesture is over.
	 * 
	 * @param pTapCount
	 *          the number of taps made before the drag
	 * @param pPointerCount
	 *          the number of pointers that were used
	 */
	void onDragEnd(int pTapCount, int pPointerCount);

	/**
	 * A tap completed: the last pointer went up within the double tap window.
	 * 
	 */
	void onTapCompleted(int pTapCount, int pPointerCount, BasePoint<Float> pFocus);

	/**
	 * Indicates that a pointer has been added to the gesture detector.
	 * 
	 * @param pointStart
	 *          the pointer that was added to the screen
	 */
	void onPointerAdded(PointerState pointStart);

	/**
	 * The taps are over: either the maximum tap count was reached or the double tap window expired with no pointer
	 * down.
	 * 
	 * @param pTapCount
	 *          the number of taps that the user has done
	 * @param pPointerCount
	 *          the number of pointers that were used
	 */
	void onTapConfirmed(int pTapCount, int pPointerCount, BasePoint<Float> pFocus);
}
