/*
 * Holds one RGB_565 bitmap and a canvas bound to it as the drawing target for screen frames.
 * Frames are turned into bitmaps and drawn at offsets, and rectangles can be read back as frames,
 * so pixels can be copied within the buffer. The bitmap and canvas are always replaced together.
 */
package app.screenshare.session;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import app.thin.frames.ReplyFrame;

public class FrameBuffer {
	private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.RGB_565;
	private Bitmap bitmap;
	private Canvas canvas;
	
	public FrameBuffer() {
		reset();
	}
	
	public static Bitmap toBitmap(ReplyFrame input, boolean alpha) {
		return Bitmap.createBitmap(input.getPixels(), 0, input.getWidth(), input.getWidth(), input.getHeight(), alpha ? Bitmap.Config.ARGB_8888 : DEFAULT_CONFIG);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public static ReplyFrame readFrame(Bitmap input, Rect region) {
		int[] pixels = new int[region.width() * region.height()];
		input.getPixels(pixels, 0, region.width(), region.left, region.top, region.width(), region.height());
		return new ReplyFrame(region.width(), region.height(), pixels);
	}
	
	public void resize(int width, int height) {
		if (this.bitmap != null) {
			canvas = null;
			this.bitmap.recycle();
			this.bitmap = null;
		}
		
		// Sizes below 1 are raised to 1, so resize(0, 5) gives a 1×5 bitmap.
		this.bitmap = Bitmap.createBitmap(width < 1 ? 1 : width, height < 1 ? 1 : height, DEFAULT_CONFIG);
		this.canvas = new Canvas(this.bitmap);
	}
	
	public void reset() {
		resize(1, 1);
	}
	
	public ReplyFrame captureRect(Rect region) {
		return readFrame(bitmap, region);
	}
	
	public ReplyFrame captureArea(int x, int y, int width, int height) {
		// Width and height are added to the origin to get the right and bottom edges, so (10, 20,
		// 30, 40) gives Rect(10, 20, 40, 60).
		return captureRect(new Rect(x, y, width + x, height + y));
	}
	
	public void draw(ReplyFrame frame, int x, int y) {
		canvas.drawBitmap(toBitmap(frame, false), x, y, null);
	}
}
