/*
 * Gives every GestureCallbacks method an empty body. An instance can be passed where callbacks are
 * required, since the detector throws on null, or subclassed to override just the needed events.
 */
package gesture.multitouch;

import app.geometry.base.BasePoint;

/**
 * An implementation of {@link GestureCallbacks} that does nothing.
 * 
 *
 */ 
public class NoOpCallbacks implements GestureCallbacks {

	/* ----------  GestureCallbacks  ---------- */

	@Override
	public void onScaleEnd() { }

	@Override
	public void onDragBegin(int pTapCount, int pPointerCount) {}


	@Override
	public void onDragStep(int pTapCount, int pPointerCount, BasePoint<Float> pFocus, float pDxLocal, float pDyLocal){ }

	@Override
	public void onScale(BasePoint<Float> pFocus, float pFactorLocal) { }


	@Override
	public void onScaleBegin() {}

	@Override
	public void onLongPress(PointerState pointer) { }

	@Override
	public void onShowPress(PointerState pointer) {}

	@Override
	public void onDragEnd(int pTapCount, int pPointerCount) {}

	/**
	 * The detector passes its tap count plus one, so a first tap arrives as 1.
	 */
	@Override
	public void onTapCompleted(int pTapCount, int pPointerCount, BasePoint<Float> pFocus) {}

	@Override
	public void onPointerAdded(PointerState pTouchPoint) {}

	/**
	 * This still implements the interface method, without the annotation; it fires when the
	 * maximum tap count is reached or the double tap window closes with no pointer down.
	 */
	public void onTapConfirmed(int pTapCount, int pPointerCount, BasePoint<Float> pFocus) {}
}
