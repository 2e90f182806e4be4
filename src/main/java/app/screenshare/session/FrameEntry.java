package app.screenshare.session;

import app.thin.frames.ReplyFrame;
import app.geometry.Point2;

/**
 * A received frame and its origin point; both fields are public and reassignable.
 */
public class FrameEntry {
	public ReplyFrame frame;
	public Point2<Integer> rect;
	
	public FrameEntry(ReplyFrame frame, Point2<Integer> rect) {
		this.frame = frame;
		this.rect = rect;
	}
	
	public ReplyFrame getFrame() {
		return frame;
	}
	
	public Point2<Integer> getRect() {
		return rect;
	}
}
