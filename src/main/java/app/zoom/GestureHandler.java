/*
 * Turns multi-touch gestures into zoom-model changes and listener events. Touch events pass
 * through onTouchEvent to the detector, which calls back into GestureCallbacks. Those callbacks
 * map pointer and tap counts to scrolling, panning, pinch zoom, scroll clicks or ZoomListener
 * calls. The zoom controller is shared state that must be set through setZoomController before any
 * gesture arrives, because the callbacks use it without a null check. A three-pointer double tap
 * or a long press starts a timed animation that moves progress from 1 down to 0 on the main
 * thread, notifying the controller's listener at each step.
 */
package app.zoom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.ActionHub;
import app.util.Logger;
import app.geometry.Point2;
import app.geometry.base.BasePoint;

import gesture.multitouch.MultiGestureDetector;
import gesture.multitouch.NoOpCallbacks;
import gesture.multitouch.TouchEventHandler;
import gesture.multitouch.PointerState;

import java.lang.ref.WeakReference;

public class GestureHandler implements TouchEventHandler {

	public static final String TAG = "GestureHandler";

	public enum Axis {
		X, Y
	};

	public enum Side {
		LEFT, RIGHT
	};

	private NotifyingZoomController zoomController;
	/**
	 * Animation value read through getProgress. It is set to 1 when an animation starts and falls
	 * to 0 by the end of the run.
	 */
	private float progress = 0;
	private MultiGestureDetector gestureDetector;
	private ZoomListener listener;
	private AnimationHandler animationHandler;
	/**
	 * Swaps which tap count of a three-pointer drag produces scroll clicks and which one pans.
	 */
	public boolean flipped = false;

	/**
	 * This class contains a model which listens for user gestures and may rescale or zoom the view.
	 * 
	 * @param hub
	 * @param listener
	 */

	public GestureHandler(ActionHub hub, ZoomListener listener) {
		this.listener = listener;
		// The handler is bound to the main looper, so animation steps run on the main thread
		// whichever thread builds this object.
		animationHandler = new AnimationHandler(this);
		this.gestureDetector = new MultiGestureDetector(hub, new GestureCallbacks());
	}

	/**
	 * With flipped false, a three-pointer drag whose tap count is 0 produces scroll clicks and one
	 * whose tap count is 1 pans; flipped swaps the two.
	 */
	private int getPrimaryIndex() {
		return flipped ? 1 : 0;
	}

	private int getSecondaryIndex() {
		return !flipped ? 1 : 0;
	}

	// Notifies the zoom controller's listener.
	protected void notifyZoomChanged() {
		// Runs the controller's Runnable2 listener, if one is set, on the calling thread.
		zoomController.notifyListener();
	}

	public void startZoomAnimation() {
		// Progress is set here without a notification. The first notify comes with the first step
		// 50 ms later, and steps then repeat about every 50 ms until 800 ms have passed.
		progress = 1f;
		animationHandler.start(800, 50);
	}

	@Override
	public boolean onTouchEvent(Object event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void setZoomController(NotifyingZoomController zoomController) {
		this.zoomController = zoomController;
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Sets the progress to one minus the given fraction and notifies the zoom controller.
	 * 
	 * @param progress
	 *            the elapsed fraction of the animation
	 * @return always true
	 */
	private boolean updateProgress(float progress) {
		// Example: 200 ms into an 800 ms run the fraction is 0.25, so progress becomes 0.75. The
		// final step passes 1 and leaves progress at 0.
		this.progress = 1f - progress;
		notifyZoomChanged();
		return true;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	/**
	 * Static, with a weak owner reference, so pending messages do not keep the GestureHandler
	 * reachable. Once the owner is collected, nothing is resent and the tick chain stops.
	 */
	private static class AnimationHandler extends Handler {

		private long duration;
		private long startTime;
		private long stepInterval;

		private final WeakReference<GestureHandler> ownerRef;

		public AnimationHandler(GestureHandler parent) {
			super(Looper.getMainLooper());
			ownerRef = new WeakReference<>(parent);
		}

		public void start(long duration, int stepInterval) {
			// Drops any pending tick of a running animation, so a restart replaces the chain
			// instead of running two side by side. Timing also restarts from now.
			removeMessages(0);
			this.duration = duration;
			this.stepInterval = stepInterval;
			startTime = System.currentTimeMillis();
			sendEmptyMessageDelayed(0, stepInterval);
		}

		@Override
		public void handleMessage(Message msg) {
			GestureHandler parent = ownerRef.get();
			if (parent != null) {
				long elapsed = System.currentTimeMillis() - startTime;
				// The last step clamps the fraction to 1 and does not reschedule, which ends the
				// chain. Overshooting the duration never gives a progress below 0.
				if (elapsed >= duration) {
					parent.updateProgress(1f);
				} else {
					float progress = (float) elapsed / duration;
					parent.updateProgress(progress);
					sendEmptyMessageDelayed(0, stepInterval);
				}
			}
		}
	}

	public class GestureCallbacks extends NoOpCallbacks {

		/**
		 * Three-pointer drag distance, in unzoomed units, that has not yet been turned into scroll
		 * clicks. It is zeroed when such a drag begins.
		 */
		private Point2<Float> dragStart;
		private Point2<Float> dragPosition;

		public GestureCallbacks() {
			dragStart = new Point2<>(0f);
			dragPosition = new Point2<>(0f);
		}

		@Override
		public void onLongPress(PointerState pointer) {
			Logger.info(TAG, "Long press at " + pointer.getCurrentPosition());
			// Pans the view so the scroll position sits inside the edge margins before the
			// animation starts.
			zoomController.clampToLimits();
			startZoomAnimation();
		}

		@Override
		public void onShowPress(PointerState pointer) {
			Logger.info(TAG, "Show press. " + pointer.getPointerId() + " " + pointer.getCurrentPosition());
		}

		@Override
		public void onPointerAdded(PointerState pointer) {
			Logger.info(TAG, "Pointer down. " + pointer.getPointerId() + " " + pointer.getCurrentPosition());
		}

		@Override
		public void onTapCompleted(int tapCount, int pointerCount, BasePoint<Float> position) {
			Logger.info(TAG, "Tap Up: " + position + ", " + tapCount + " taps with " + pointerCount + " pointers");
		}

		@Override
		public void onScaleBegin() {
			Logger.info(TAG, "Scale begin");
		}

		@Override
		public void onTapConfirmed(int tapCount, int pointerCount, BasePoint<Float> position) {
			Side side;
			BasePoint<Integer> scrollPosition;

			// One pointer maps to LEFT and two to RIGHT. Only single and double taps reach the
			// listener, and other pointer counts only log.
			switch (pointerCount) {
			case 1:
			case 2:
				scrollPosition = zoomController.getScrollPosition();

				side = pointerCount == 1 ? Side.LEFT : Side.RIGHT;
				switch (tapCount) {
				case 1:
					listener.onTap(scrollPosition, side);
					break;
				case 2:
					listener.onDoubleTap(scrollPosition, side);
					break;
				}
				break;
			case 3:
				switch (tapCount) {
				case 1:
					listener.onReset();
					break;

				case 2:
					// Moves the scroll offset to the content point under the view centre. The
					// listener hears of new content only when the whole-pixel position moved, but
					// the animation starts either way.
					if (zoomController.updateFromView()) {
						listener.onContentChanged(zoomController.getScrollPosition());
						notifyZoomChanged();
					}
					startZoomAnimation();
					break;
				}
				break;
			}
			Logger.info(TAG, "Tap Confirmed: " + position + ", " + tapCount + " taps with " + pointerCount + " pointers");
		}

		@Override
		public void onDragEnd(int tapCount, int pointerCount) {
			Logger.info(TAG, "Pan end " + tapCount + ", " + pointerCount);
			BasePoint<Integer> scrollPosition;
			Side side;
			// Only a drag with tap count 1 and one or two pointers reports its end, with the side
			// chosen by the same pointer-count rule as taps.
			switch (pointerCount) {
			case 1:
			case 2:
				scrollPosition = zoomController.getScrollPosition();
				side = pointerCount == 1 ? Side.LEFT : Side.RIGHT;
				switch (tapCount) {
				case 1:
					listener.onDragEnd(scrollPosition, side);
					break;
				}
				break;
			}
		}

		@Override
		public void onScale(BasePoint<Float> pivot, float zoom) {
			// Pinch factors compound on the current scale. At scale 2, a factor of 1.1 asks for
			// 2.2, which zoomTo clamps to the scale range while zoomAt keeps the content under the
			// pivot in place.
			zoomController.zoomAt(zoomController.getScale() * zoom, pivot);
			Logger.info(TAG, "Scale, factor: " + zoom + " at " + pivot.toString());
		}

		@Override
		public void onScaleEnd() {
			Logger.info(TAG, "Scale end");
		}

		@Override
		public void onDragBegin(int tapCount, int pointerCount) {
			Logger.info(TAG, "Pan begin " + tapCount + ", " + pointerCount);
			Side side;
			BasePoint<Integer> scrollPosition;
			switch (pointerCount) {
			case 1:
			case 2:
				scrollPosition = zoomController.getScrollPosition();
				side = pointerCount == 1 ? Side.LEFT : Side.RIGHT;
				switch (tapCount) {
				case 1:
					listener.onDragStart(scrollPosition, side);
					break;
				}
				break;
			case 3:
				// Resets the click accumulator only for the tap count that produces clicks; the
				// panning tap count keeps no state.
				if (tapCount == getPrimaryIndex()) {
					dragStart.setX(0f);
					dragStart.setY(0f);
					dragPosition.setX(0f);
					dragPosition.setY(0f);
				}
				break;
			}
		}

		@Override
		public void onDragStep(int tapCount, int pointerCount, BasePoint<Float> delta_zoomed, float delta_x_unzoomed, float delta_y_unzoomed) {
			switch (pointerCount) {
			case 1:
			case 2:
				// Any tap count scrolls. The unzoomed deltas are passed, and the position is
				// reported only when its whole-pixel value changes.
				if (zoomController.scrollBy(new BasePoint<>(delta_x_unzoomed, delta_y_unzoomed))) {
					listener.onContentChanged(zoomController.getScrollPosition());
					notifyZoomChanged();
				}
				break;
			case 3:
				if (tapCount == getPrimaryIndex()) {
					// Convert the accumulated drag into scroll clicks.
					dragPosition.moveTowards(new BasePoint<>(delta_x_unzoomed, delta_y_unzoomed));
					// Clicks are truncated toward zero. Example with a step of 20: an accumulated
					// 45 gives 2.25, so 2 clicks, and the subtraction below keeps the leftover 5
					// for the next step. An accumulated -45 gives -2 clicks and keeps -5.
					int horizontalClicks = (int) (dragPosition.getX() / listener.getScrollStep() - dragStart.getX() / listener.getScrollStep());
					int verticalClicks = (int) (dragPosition.getY() / listener.getScrollStep() - dragStart.getY() / listener.getScrollStep());
					if (verticalClicks != 0) {
						Logger.info(TAG, "Vertical clicks: " + verticalClicks);
						dragStart.setY(0f);
						// remove only the clicks consumed
						dragPosition.setY(dragPosition.getY() - (listener.getScrollStep() * verticalClicks));
						listener.onScrollClicks(Axis.Y, verticalClicks);
					}
					// Horizontal clicks follow the same rule as vertical ones and are sent after
					// them when both occur in one step.
					if (horizontalClicks != 0) {
						Logger.info(TAG, "Horizontal clicks: " + horizontalClicks);
						dragStart.setX(0f);
						dragPosition.setX(dragPosition.getX() - (listener.getScrollStep() * horizontalClicks));
						listener.onScrollClicks(Axis.X, horizontalClicks);
					}
				}
				// Pan
				else if (tapCount == getSecondaryIndex()) {
					// Pans by the unzoomed delta. clampPan may cancel part of the move, and
					// nothing is notified when the pan does not change.
					if (zoomController.panBy(new Point2<>(delta_x_unzoomed, delta_y_unzoomed))) {
						notifyZoomChanged();
					}
				}
				break;
			}
		}
	}
}
