package gesture.multitouch;

public interface TouchEventHandler {
	
	/**
	 * MultiGestureDetector forwards this to the listener from hub.dispatch.
	 */
	boolean onTouchEvent(Object event);
}
