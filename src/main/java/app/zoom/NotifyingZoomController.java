/*
 * Wraps the zoom model so its setters, movement methods and snapshot run under the object's
 * monitor, and each mutator that reports a change then runs the Runnable2 listener. ZoomController
 * calls its own methods through these overrides, for example panBy from clampToLimits. As a
 * result, one outer call can notify more than once, and the reentrant lock allows this nesting.
 */
package app.zoom;

import app.callbacks.Runnable2;
import app.geometry.Dimensions;
import app.geometry.base.BaseSize;
import app.geometry.base.BasePoint;

public class NotifyingZoomController extends ZoomController {

	private Runnable2 listener;

	public NotifyingZoomController() {
		this(null, null);
	}

	/**
	 * Either rectangle may be null and is then left at its zero default. applyScale then zooms to
	 * the minimum scale, before any listener can have been set.
	 */
	public NotifyingZoomController(Dimensions<Integer> dataRect, Dimensions<Integer> viewRect) {
		if (dataRect != null) {
			setContentRect(dataRect);
		}
		if (viewRect != null) {
			setViewRect(viewRect);
		}
		applyScale();
	}

	public synchronized void setListener(Runnable2 listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setContentRect(BaseSize<Integer> dataRect) {
		super.setContentRect(dataRect);
	}

	@Override
	public synchronized void setViewRect(BaseSize<Integer> viewRect) {
		super.setViewRect(viewRect);
	}

	@Override
	public synchronized void setClampEnabled(boolean clampEnabled) {
		super.setClampEnabled(clampEnabled);
	}

	@Override
	public synchronized ZoomSnapshot buildSnapshot() {
		return super.buildSnapshot();
	}

	@Override
	public synchronized boolean scrollBy(BasePoint<Float> delta) {
		if (super.scrollBy(delta)) {
			notifyListener();
			return true;
		}
		return false;
	}

	@Override
	public synchronized boolean panBy(BasePoint<Float> delta) {
		boolean result = super.panBy(delta);
		if (result) {
			notifyListener();
		}
		return result;
	}

	@Override
	public synchronized boolean zoomAt(float scale, BasePoint<Float> pivotScreen) {
		boolean result = super.zoomAt(scale, pivotScreen);
		if (result) {
			notifyListener();
		}
		return result;
	}

	@Override
	public synchronized boolean applyPanOffset(BasePoint<Float> panOffset) {
		boolean result = super.applyPanOffset(panOffset);
		if (result) {
			notifyListener();
		}
		return result;
	}

	@Override
	public synchronized boolean setScrollOffset(BasePoint<Float> offset) {
		if (super.setScrollOffset(offset)) {
			notifyListener();
			return true;
		}
		return false;
	}

	@Override
	public synchronized boolean applyScale() {
		boolean result = super.applyScale();
		if (result) {
			notifyListener();
		}
		return result;
	}

	@Override
	public synchronized boolean clampToLimits() {
		if (super.clampToLimits()) {
			notifyListener();
			return true;
		}
		return false;
	}

	/**
	 * Public so callers can force a refresh. With no listener set it does nothing; otherwise the
	 * listener runs on the calling thread while the monitor is held.
	 */
	public synchronized void notifyListener() {
		if (listener != null) {
			listener.execute();
		}
	}
}
