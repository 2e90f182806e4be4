package app.zoom;

import app.geometry.Point2;
import app.geometry.Bounds;
import app.geometry.Dimensions;

/**
 * An object representing the position of a scrollpane and it's contents.
 *
 */
public class ZoomSnapshot {

	/**
	 * The controller scale at the time the snapshot was built.
	 */
	public float zoomScale;

	// The content coordinates of the visible area's left, top, right and bottom.
	public Bounds<Integer> visibleRect;

	// The scroll offset relative to the start of the visible area.
	public Point2<Integer> contentOffset;

	// The pan offset on  the zoomed content, in screen pixels
	public Point2<Float> viewOffsetRange;

	public ZoomSnapshot(Bounds<Integer> visibleRect,  Point2<Float> viewOffsetRange, Point2<Integer> contentOffset,
			Dimensions<Integer> contentRect, float zoomScale) {
		// The given objects are stored as they are, so this snapshot shares them with the caller.
		this.visibleRect = visibleRect;
		this.viewOffsetRange = viewOffsetRange;
		this.contentOffset = contentOffset;
		this.zoomScale = zoomScale;
	}

}
