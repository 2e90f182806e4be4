package app.zoom;

import app.geometry.base.BasePoint;

/**
 * Receives gesture results. The point passed is the controller's whole-pixel scroll offset.
 */
public interface ZoomListener {

	void onReset();

	void onContentChanged(BasePoint<Integer> scaledContentSize);

	void onTap(BasePoint<Integer> scaledContentSize, GestureHandler.Side side);

	void onScrollClicks(GestureHandler.Axis axis, int clicks);

	void onDoubleTap(BasePoint<Integer> scaledContentSize, GestureHandler.Side side);

	int getScrollStep();

	void onDragEnd(BasePoint<Integer> scaledContentSize, GestureHandler.Side side);

	void onDragStart(BasePoint<Integer> scaledContentSize, GestureHandler.Side side);
}
