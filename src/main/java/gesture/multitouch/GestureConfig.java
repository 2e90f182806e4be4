/*
 * Supplies timeouts and the slop thresholds that are compared with squared-distance values.
 */
package gesture.multitouch;

public interface GestureConfig {

	int getTapTimeout();

	int getTapDelay();

	int getDoubleTapWindow();

	int getScaleSlop();

	int getMoveSlop();
}
