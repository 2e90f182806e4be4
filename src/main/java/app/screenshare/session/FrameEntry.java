package app.screenshare.session;

import app.thin.frames.ReplyFrame;
import app.geometry.Point2;

/**
 * A pointer image and its hotspot (the point of the image that sits at the cursor position); both
 * fields are public and reassignable.
 */
public class FrameEntry {
	public ReplyFrame frame;
	public Point2<Integer> hotspot;
	
	public FrameEntry(ReplyFrame frame, Point2<Integer> hotspot) {
		this.frame = frame;
		this.hotspot = hotspot;
	}
	
	public ReplyFrame getFrame() {
		return frame;
	}
	
	public Point2<Integer> getHotspot() {
		return hotspot;
	}
}
