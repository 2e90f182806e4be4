/*
 * Receives gesture results from GestureHandler: taps, drags and content changes, each with the
 * whole-pixel scroll position and side, plus resets and scroll clicks.
 */
package app.zoom;

import app.geometry.base.BasePoint;

public interface ZoomListener {

	void onReset();

	void onContentChanged(BasePoint<Integer> scrollPosition);

	void onTap(BasePoint<Integer> scrollPosition, GestureHandler.Side side);

	void onScrollClicks(GestureHandler.Axis axis, int clicks);

	void onDoubleTap(BasePoint<Integer> scrollPosition, GestureHandler.Side side);

	/**
	 * Pixel size of one scroll click for three-pointer drags.
	 */
	int getScrollStep();

	void onDragEnd(BasePoint<Integer> scrollPosition, GestureHandler.Side side);

	void onDragStart(BasePoint<Integer> scrollPosition, GestureHandler.Side side);
}
