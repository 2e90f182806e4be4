/*
 * Receives touch events as plain Objects and returns a boolean to the caller.
 */
package gesture.multitouch;

public interface TouchEventHandler {
	
	/**
	 * MultiGestureDetector forwards this to the listener from hub.createDispatcher.
	 */
	boolean onTouchEvent(Object event);
}
