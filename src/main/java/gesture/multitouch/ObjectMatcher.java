package gesture.multitouch;

public interface ObjectMatcher {
	
	/**
	 * MultiGestureDetector forwards this to the listener from hub.createDispatcher.
	 */
	boolean matches(Object eventData);
}
