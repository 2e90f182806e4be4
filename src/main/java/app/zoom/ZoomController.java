package app.zoom;

import app.callbacks.ProgressCallback;
import app.codec.tuple.base.TupleBase;
import app.geometry.Dimensions;
import app.geometry.Point2;
import app.geometry.Range;
import app.geometry.Bounds;
import app.geometry.base.BasePoint;
import app.geometry.base.BaseSize;

/**
 * Maps content coordinates to view coordinates as view = content * scale + panOffset. scrollOffset
 * is a point in content space that is kept within the content's pixel ranges and, once mapped to
 * the view, within scrollLimits.
 */
public class ZoomController implements ProgressCallback {

	private Range<Float> xRange;
	private Range<Float> yRange;
	private Point2<Float> scrollOffset;
	private Point2<Integer> scrollPosition;
	private Float edgeRatio;
	private Bounds<Integer> scrollLimits;
	private boolean clampEnabled = false;
	private Point2<Float> scaledContent;
	private Dimensions<Integer> contentRect;
	private Dimensions<Integer> viewRect;
	private Dimensions<Float> zoomRect;
	private float scale;
	private Range<Float> scaleRange;
	private Point2<Float> panOffset;

	protected ZoomController() {
		contentRect = new Dimensions<>(0);
		xRange = new Range<>(0f);
		yRange = new Range<>(0f);
		scrollOffset = new Point2<>(0f);
		scrollPosition = new Point2<>(0);
		edgeRatio = 0.2f;
		// view range the scroll position is kept within
		scrollLimits = new Bounds<>(0);
		clampEnabled = false;
		zoomRect = new Dimensions<>(0f);
		scaledContent = new Point2<>(0f);
		viewRect = new Dimensions<>(0);
		panOffset = new Point2<>(0f);
		scaleRange = new Range<>(1f, 3f);
		scale = 1;
	}

	/**
	 * Ensures the offset stays within scroll limits.
	 * 
	 * @param p
	 *            input offset
	 * @return a new clamped offset
	 */
	protected Point2<Float> clampOffset(BasePoint<Float> p) {
		// Each axis is clamped into xRange/yRange, which recomputeLayout sets to [0, width - 1].
		// For example, content 640 wide gives [0, 639], and empty content gives [0, 0].
		return new Point2<>(xRange.clamp(p.getX()), yRange.clamp(p.getY()), p);
	}

	/**
	 * Enables or disables clamping.
	 * 
	 * @param enabled
	 *            true to enable clamping
	 */
	public void setClampEnabled(boolean enabled) {
		this.clampEnabled = enabled;
	}

	/**
	 * Recalculates scroll offset from current content position.
	 * 
	 * @return true if position changed
	 */
	public boolean updateFromContent() {
		return setScrollOffset(getContentPosition());
	}

	/**
	 * Recalculates scroll offset from current view position.
	 * 
	 * @return true if position changed
	 */
	public boolean updateFromView() {
		// The view origin is converted into content space first, so scrollOffset always stays a
		// content point.
		return setScrollOffset(toContentPoint(getViewPosition()));
	}

	/**
	 * Returns the position of the content rectangle.
	 */
	public BasePoint<Float> getContentPosition() {
		return contentRect.center();
	}

	/**
	 * Returns the position of the view rectangle.
	 * 
	 * @return point representing offset
	 */
	public BasePoint<Float> getViewPosition() {
		return viewRect.center();
	}

	/**
	 * Builds a snapshot of the current zoom model.
	 * 
	 * @return the current snapshot
	 */
	public ZoomSnapshot buildSnapshot() {
		// convert the zooom rect to integers. ensure it won't exceed contents bounds.
		BasePoint<Float> p1 = toContentPoint(new Point2<>(0f, 0f));
		// The view's bottom-right corner in content space. For example, scale 2, pan (-100, -50)
		// and view 400x300 give p1 = (50, 25) and p2 = (250, 175).
		BasePoint<Float> p2 = toContentPoint(new Point2<>((float) viewRect.getWidth(), (float) viewRect.getHeight()));
		// The top-left is floored and the bottom-right is ceiled, so the integer rect covers every
		// partially visible pixel.
		Bounds<Integer> offsetRect = new Bounds<>((int) Math.floor(p1.getX()), (int) Math.floor(p1.getY()), (int) Math.ceil(p2.getX()), (int) Math.ceil(p2.getY()));
		// A negative start is moved up to zero by shifting. An end past the content is capped at
		// the content width or height.
		if (offsetRect.getXRange().getMin() < 0) {
			offsetRect.getXRange().translate(-offsetRect.getXRange().getMin());
		}
		if (offsetRect.getXRange().getMax() > contentRect.getWidth()) {
			offsetRect.getXRange().setMax(contentRect.getWidth());
		}
		if (offsetRect.getYRange().getMin() < 0) {
			offsetRect.getYRange().translate(-offsetRect.getYRange().getMin());
		}
		if (offsetRect.getYRange().getMax() > contentRect.getHeight()) {
			offsetRect.getYRange().setMax(contentRect.getHeight());
		}

		// This is the whole-pixel scroll position relative to the visible rect's start. For
		// example, scrollPosition (120, 80) and start (50, 25) give (70, 55).
		Point2<Integer> contentOffset = new Point2<>(scrollPosition.getX() - offsetRect.getXRange().getMin(), scrollPosition.getY() - offsetRect.getYRange().getMin());
		// The view position of the visible rect's start. With the numbers above this is (50*2 -
		// 100, 25*2 - 50) = (0, 0).
		BasePoint<Float> o = scaleUpPoint(new Point2<>((float) offsetRect.getXRange().getMin(), (float) offsetRect.getYRange().getMin()));
		Point2<Float> refScroll = new Point2<>(panOffset.getX() + o.getX(), panOffset.getY() + o.getY());
		return new ZoomSnapshot(offsetRect, refScroll, contentOffset, getContentRect().copy(), getScale());
	}

	/**
	 * Returns the difference between the view size and the scaled content size.
	 * 
	 * @return the size difference as a point
	 */
	public BasePoint<Float> getScaledContent() {
		// This is negative on an axis where the zoomed content is larger than the view. clampPan
		// uses it as the lowest allowed pan on that axis.
		return scaledContent;
	}

	/**
	 * Returns the scroll offset truncated to whole pixels.
	 * 
	 * @return the truncated scroll offset
	 */
	public BasePoint<Integer> getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * Applies a limited pan offset and returns whether the value changed.
	 * 
	 * @param panOffset
	 *            the target pan offset
	 * @return true if the pan value changed
	 */
	protected boolean applyPanOffset(BasePoint<Float> panOffset) {
		// The old value is kept before mutating so the comparison sees the value from before the
		// change.
		TupleBase oldValue = this.panOffset.copy();
		this.panOffset.setX(panOffset.getX());
		this.panOffset.setY(panOffset.getY());
		// This may undo part of the request, so the result reflects the clamped pan.
		clampPan();
		return !(oldValue.equals(this.panOffset));
	}

	/**
	 * Gets the scaled zoom rectangle.
	 * 
	 * @return the scaled zoom rectangle
	 */
	public BaseSize<Float> getZoomRect() {
		return zoomRect;
	}

	/**
	 * Sets the scroll offset and returns whether it changed.
	 * 
	 * @param offset
	 *            the offset of the view into the content bounds
	 * @return true if the scroll value changed
	 */
	protected boolean setScrollOffset(BasePoint<Float> offset) {
		// An equal offset returns early and leaves scrollPosition and the pan untouched.
		if (!(scrollOffset.equals(offset))) {
			scrollOffset = offset.copy();
			// The result only reports a change in the whole-pixel scrollPosition. A sub-pixel move,
			// or a pan caused by clampToLimits, returns false.
			boolean changed = updateScrollPosition();
			clampToLimits();
			return changed;
		}
		return false;
	}

	/**
	 * Returns the unscaled data size.
	 * 
	 * @return the data size
	 */
	public BaseSize<Integer> getContentRect() {
		return contentRect;
	}

	/**
	 * Zooms to the minimum scale and returns whether the scale changed.
	 */
	protected boolean applyScale() {
		// The minimum scale is the fit-to-view scale computed in recomputeLayout, or 1 when
		// content or view is empty.
		return this.zoomTo(this.scaleRange.getMin());
	}

	/**
	 * Pans so that the scroll position stays within the view limits.
	 * 
	 * @return true if a pan was needed
	 */
	protected boolean clampToLimits() {
		// Convert scrollOffset to a view point and calc how far off limits it is.
		BasePoint<Float> point = toViewPoint(scrollOffset);
		// Any overshoot past scrollLimits is panned away exactly, so the point lands on the
		// nearest limit. For example, limits X [60, 340] and x = 350 give a pan of -30.
		Point2<Float> diff = new Point2<>(0f);
		boolean changed = false;
		if (point.getX() < scrollLimits.getXRange().getMin()) {
			// Changing pan offset over limit
			diff.setX(scrollLimits.getXRange().getMin() - point.getX());
			changed = true;
		} else if (point.getX() > scrollLimits.getXRange().getMax()) {
			// Changing pan offset over limit
			diff.setX(scrollLimits.getXRange().getMax() - point.getX());
			changed = true;
		}
		if (point.getY() < scrollLimits.getYRange().getMin()) {
			diff.setY(scrollLimits.getYRange().getMin() - point.getY());
			changed = true;
		} else if (point.getY() > scrollLimits.getYRange().getMax()) {
			diff.setY(scrollLimits.getYRange().getMax() - point.getY());
			changed = true;
		}
		if (changed) {
			panBy(diff);
		}
		// This is true whenever the point was outside the limits, even if clampPan cancels the
		// pan.
		return changed;
	}

	protected boolean updateScrollPosition() {
		// The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
		Point2<Integer> newPosition = new Point2<>((int) scrollOffset.getX().floatValue(), (int) scrollOffset.getY().floatValue());
		if (!(scrollPosition.equals(newPosition))) {
			scrollPosition = newPosition;
			return true;
		}
		return false;
	}

	public void setViewRect(BaseSize<Integer> view) {
		if (!viewRect.equals(view)) {
			viewRect = view.copy();
			recomputeLayout(true);
		}
	}

	/**
	 * Scales a value by the current scale.
	 */
	public float scaleUp(float a) {
		return a * this.scale;
	}

	/**
	 * Scales a zoomed value back down to its unzoomed value.
	 *
	 */
	public float scaleDown(float a) {
		return a / this.scale;
	}

	/**
	 * Sets the scale with clamping and returns whether it changed.
	 *
	 * @param scale
	 *            target scale
	 * @return true if the scale changed
	 */
	protected boolean zoomTo(float scale) {
		// The scale is clamped before comparing. A request that clamps to the current scale
		// returns false and skips the layout.
		if (setScale(scaleRange.clamp(scale))) {
			// A zoom leaves ranges and limits as they are; only zoomRect, scaledContent and the
			// pan are recomputed.
			recomputeLayout(false);
			return true;
		}
		return false;
	}

	/**
	 * Returns a point in reference space minus the pan.
	 * 
	 * @param a
	 *            point to adjust
	 * @return adjusted point
	 */
	public Point2<Float> subtractPanOffset(BasePoint<Float> a) {
		return new Point2<>(a.getX() - panOffset.getX(), a.getY() - panOffset.getY());
	}

	/**
	 * Scrolls the content by the given delta.
	 * 
	 * @param delta
	 *            movement vector
	 * @return true if the scroll position changed
	 */
	protected boolean scrollBy(BasePoint<Float> delta) {
		Point2<Float> newOffset = scrollOffset.copy();
		// With clamping enabled the delta is divided by scale, turning screen pixels into content
		// units. Otherwise it is applied as given.
		newOffset.moveTowards(clampEnabled ? scaleDownPoint(delta) : delta);
		return setScrollOffset(clampOffset(newOffset));
	}

	/**
	 * Adjusts the pan offset by the given delta and returns whether it changed.
	 * 
	 * @param delta
	 *            amount to adjust pan by
	 * @return true if the pan value changed
	 */
	public boolean panBy(BasePoint<Float> delta) {
		Point2<Float> panOffset = this.panOffset.copy();
		panOffset.moveTowards(delta);
		return applyPanOffset(panOffset);
	}

	public void setContentRect(BaseSize<Integer> contentRect) {
		if (!this.contentRect.equals(contentRect)) {
			this.contentRect = contentRect.copy();
			recomputeLayout(true);
		}
	}

	/**
	 * Adds the pan offset to a point.
	 * 
	 * @param a
	 *            point to adjust
	 * @return adjusted point
	 */
	public Point2<Float> addPanOffset(BasePoint<Float> a) {
		return new Point2<>(a.getX() + panOffset.getX(), a.getY() + panOffset.getY());
	}

	/**
	 * Scales a point by the current scale.
	 * 
	 * @param scaledContent
	 *            point to scale
	 * @return scaled point
	 */
	public Point2<Float> scaleUpPoint(BasePoint<Float> scaledContent) {
		return new Point2<>(scaleUp(scaledContent.getX()), scaleUp(scaledContent.getY()));
	}

	/**
	 * Converts a content point to the view using scale and pan.
	 * 
	 * @param contentPoint
	 *            content point
	 * @return point in view reference frame
	 */
	public Point2<Float> toViewPoint(BasePoint<Float> contentPoint) {
		// For example, scale 2, pan (-100, -50) and content (60, 40) give view (20, 30).
		return addPanOffset(scaleUpPoint(contentPoint));
	}

	/**
	 * Reapplies the current scale.
	 */
	protected boolean reapplyScale() {
		// This re-clamps the current scale into a scaleRange that may have changed.
		return this.zoomTo(this.scale);
	}

	/**
	 * Sets the scale value directly.
	 *
	 * @param scale
	 *            the scale
	 * @return true if the scale changed
	 */
	protected boolean setScale(float scale) {
		if (this.scale != scale) {
			this.scale = scale;
			return true;
		}
		return false;
	}

	public float getScale() {
		return scale;
	}

	protected void recomputeLayout(boolean fitEntireContent) {
		if (fitEntireContent) {
			xRange = new Range<>(0f, contentRect.getWidth() > 0 ? contentRect.getWidth() - 1f : 0f);
			yRange = new Range<>(0f, contentRect.getHeight() > 0 ? contentRect.getHeight() - 1f : 0f);
			// The margin is edgeRatio of the shorter view side, capped at half of each side so the
			// limits never cross. For example, a 400x300 view gives a margin of 60, X [60, 340]
			// and Y [60, 240].
			float mm = Math.min(viewRect.getWidth(), viewRect.getHeight()) * edgeRatio;
			Dimensions<Integer> m = new Dimensions<>((int) Math.min(mm, viewRect.getWidth() / 2f), (int) Math.min(mm, viewRect.getHeight() / 2f));
			scrollLimits.getXRange().setRange(m.getWidth(), viewRect.getWidth() - m.getWidth());
			scrollLimits.getYRange().setRange(m.getHeight(), viewRect.getHeight() - m.getHeight());
			// With an empty content or view the fit scale would divide by zero, so the minimum
			// falls back to 1.
			if (contentRect.area() == 0 || viewRect.area() == 0) {
				this.scaleRange.setMin(1f);
			} else {
				// This is the largest scale at which all content fits. For example, a 400x300 view
				// and 800x1200 content give min(0.5, 0.25) = 0.25.
				float scale = Math.min((float) viewRect.getWidth() / contentRect.getWidth(), (float) viewRect.getHeight() / contentRect.getHeight());
				this.scaleRange.setMin(scale);
				// This raises the maximum to at least the new minimum, keeping the range ordered.
				// For example, min 4 with max 3 makes max 4.
				raiseMaxScale(this.scaleRange.getMax());
			}
			// In the empty branch this is the only place the current scale is re-clamped.
			this.reapplyScale();
		}
		// These must be updated for the current scale before clampPan reads them.
		zoomRect.setWidth(scaleUp(contentRect.getWidth()));
		zoomRect.setHeight(scaleUp(contentRect.getHeight()));
		BaseSize<Float> zoomRect = getZoomRect();
		scaledContent.setX(viewRect.getWidth() - zoomRect.getWidth());
		scaledContent.setY(viewRect.getHeight() - zoomRect.getHeight());
		clampPan();
	}

	/**
	 * Scales the zoomed value by dividing to find the unzoomed value.
	 * 
	 * @param screenPosition
	 *            position to scale
	 * @return scaled position
	 */
	public Point2<Float> scaleDownPoint(BasePoint<Float> screenPosition) {
		return new Point2<>(scaleDown(screenPosition.getX()), scaleDown(screenPosition.getY()));
	}

	/**
	 * Converts an onscreen point to a content-relative point.
	 * 
	 * @param screen
	 *            onscreen point
	 * @return point in content reference frame
	 */
	public Point2<Float> toContentPoint(BasePoint<Float> screen) {
		// This is the inverse of toViewPoint.
		return scaleDownPoint(subtractPanOffset(screen));
	}

	protected boolean clampPan() {
		// if the content area is smaller than display area then centre the content area rather than having it stuck to the edge.
		boolean changed = false;
		BaseSize<Float> zoomRect = getZoomRect();
		BasePoint<Float> contentRect = getScaledContent();
		float x = clampAxis(viewRect.getWidth(), zoomRect.getWidth(), contentRect.getX(), panOffset.getX());
		float y = clampAxis(viewRect.getHeight(), zoomRect.getHeight(), contentRect.getY(), panOffset.getY());
		if (x != panOffset.getX()) {
			panOffset.setX(x);
			changed = true;
		}
		if (y != panOffset.getY()) {
			panOffset.setY(y);
			changed = true;
		}
		return changed;
	}

	protected boolean zoomAt(float scale, BasePoint<Float> screenPoint) {
		// Get the zoom point in content coordinates
		Point2<Float> contentPoint = toContentPoint(screenPoint);
		if (this.zoomTo(scale)) {
			// Convert content point back to screen coords
			BasePoint<Float> screenPoint2 = scaleUpPoint(contentPoint);

			// Adjust pan offset so zoom point remains under cursor
			Point2<Float> newPanOffset = new Point2<>(screenPoint.getX() - screenPoint2.getX(), screenPoint.getY() - screenPoint2.getY());
			/*
			 * Ensure the content point under cursor remains stationary after zooming.
			 * 
			 * We use screenPoint (original) to ensure the same content point stays under the cursor. After zooming, we calculate screenPoint2, which is where contentPoint now maps in screen space. We adjust panOffset to compensate for this movement.
			 */
			applyPanOffset(newPanOffset);
			// This is true once the scale changed, even if the pan did not.
			return true;
		}
		return false;
	}

	protected boolean raiseMaxScale(float scale) {
		// The maximum never ends up below the minimum.
		scale = Math.max(scale, scaleRange.getMin());
		scaleRange.setMax(scale);
		return reapplyScale();
	}

	/**
	 * Centres or clamps the content along an axis.
	 */
	protected float clampAxis(float v, float scaledSize, float max, float offset) {
		// if the content is smaller than the display, then centre in the panel
		if (v > scaledSize) {
			// When the content is smaller than the view it is centred. For example, view 400 and
			// content 300 give 50. Otherwise the offset is kept in [max, 0], which is [-600, 0]
			// for view 400 and content 1000.
			return (v - scaledSize) / 2f;
		} else if (offset < max) {
			return max;
		} else if (offset > 0) {
			return 0f;
		}
		return offset;
	}
}
