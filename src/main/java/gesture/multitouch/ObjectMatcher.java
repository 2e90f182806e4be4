package gesture.multitouch;

public interface ObjectMatcher {
	
	/**
	 * MultiGestureDetector forwards this to the listener from hub.dispatch.
	 */
	boolean matches(Object eventData);
}
