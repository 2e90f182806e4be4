/*
 * Shows a remote screen-sharing session on a SurfaceView and turns local touch and key input into
 * calls on that session. attachSession stores the controller and its region tracker, and
 * subscribes one invalidate callback to four session signals. onSizeChanged passes the view size
 * to both. onDraw builds a zoom snapshot, then translates and scales the canvas and draws the
 * visible part of the frame buffer, the remote pointer image and a scaled local cursor bitmap. Key
 * events are turned into key-symbol values through a static table, or into Unicode characters
 * offset by XK_UNICODE; touch, size and key methods use session without a null check, so
 * attachSession must succeed first.
 */
package com.lantarex.android.ui.screensharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.collection.ArrayMap;

import app.screenshare.session.FrameEntry;
import app.screenshare.session.ScreenShareController;
import app.thin.message.KeySym;
import app.thin.frames.ReplyFrame;
import app.util.Logger;
import app.geometry.Dimensions;
import app.geometry.Bounds;
import app.geometry.base.BasePoint;
import app.util.events.Lifecycle;
import app.util.events.VoidCallback;
import app.zoom.NotifyingZoomController;
import app.zoom.ZoomSnapshot;

import com.lantarex.android.ui.DrawableRes;
import com.lantarex.android.ui.keyboard.FilteringInputConnection;

import java.util.Map;

/**
 * Panel that displays screen sharing area. It performs translation and scaling of session's frame onto
 * it's own surface view. 
 */
public class ScreenSharingPanel extends SurfaceView {

	/**
	 * FILTER_BITMAP_FLAG smooths bitmaps drawn under the canvas scale; the same paint is used for
	 * the frame, the pointer image and the cursor.
	 */
	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reused on every draw: first as the destination for the frame, then as the destination for
	 * the cursor bitmap, both in scaled content coordinates.
	 */
	private Rect viewportRect = new Rect();
	private Rect bitmapRect = new Rect();
	private ScreenShareController session;
	private NotifyingZoomController displayModel;
	private Bitmap cursorBitmap;
	/**
	 * Maps Android key codes to key-symbol values for the 24 non-character keys listed below;
	 * handleKeyEvent sends each of these as a single tap on key down.
	 */
	private static final Map<Integer, Integer> KEY_MAP = new ArrayMap<Integer, Integer>(24);
	
	static {
		KEY_MAP.put(KeyEvent.KEYCODE_F1, KeySym.XK_F1.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F2, KeySym.XK_F2.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F3, KeySym.XK_F3.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F4, KeySym.XK_F4.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F5, KeySym.XK_F5.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F6, KeySym.XK_F6.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F7, KeySym.XK_F7.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F8, KeySym.XK_F8.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F9, KeySym.XK_F9.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F10, KeySym.XK_F10.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F11, KeySym.XK_F11.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_F12, KeySym.XK_F12.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_PAGE_UP, KeySym.XK_Page_Up.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_PAGE_DOWN, KeySym.XK_Page_Down.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_TAB, KeySym.XK_Tab.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_INSERT, KeySym.XK_Insert.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_DEL, KeySym.XK_BackSpace.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_FORWARD_DEL, KeySym.XK_Delete.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_ESCAPE, KeySym.XK_Escape.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_ENTER, KeySym.XK_Return.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_DPAD_UP, KeySym.XK_Up.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_DPAD_DOWN, KeySym.XK_Down.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_DPAD_LEFT, KeySym.XK_Left.getValue());
		KEY_MAP.put(KeyEvent.KEYCODE_DPAD_RIGHT, KeySym.XK_Right.getValue());
	}
	
	public ScreenSharingPanel(Context context) {
		this(context, null);
	}

	public ScreenSharingPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScreenSharingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Focus lets the view receive key events and open a soft keyboard; setWillNotDraw(false)
		// is needed because a SurfaceView otherwise skips onDraw.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setWillNotDraw(false);
		cursorBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.orange_o);
	}
	
	/**
	 * Returns true without subscribing again when the same session is already attached, so the
	 * redraw callback is not registered twice. Returns false for null and keeps any earlier
	 * session. Subscriptions end with sessionLifecycle.
	 */
	public boolean attachSession(ScreenShareController session, Lifecycle sessionLifecycle) {
		if (session != null && session == this.session) {
			// already attached
			return true;
		} else if (session != null) {
			this.session = session;
			displayModel = this.session.getRegionTracker();
			
			// One callback serves the cursor, frame, size and refresh signals; any of them
			// triggers a redraw.
			final VoidCallback signal = new VoidCallback() {
				@Override
				public void invoke() {
					ScreenSharingPanel.this.invalidate();
				}
			};
			
			this.session.cursorSignal.subscribe(sessionLifecycle, signal);
			this.session.frameSignal.subscribe(sessionLifecycle, signal);
			this.session.sizeSignal.subscribe(sessionLifecycle, signal);
			this.session.refreshSignal.subscribe(sessionLifecycle, signal);

			return true;
		}
		return false;
	}
	
	/**
	 * Replays the current size through onSizeChanged, pushing it to the session and zoom model
	 * without a layout change.
	 */
	public void refreshSize() {
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are forwarded, and the frame is drawn, only while isAwaitingUpdate() returns false.
		if (!session.isAwaitingUpdate()) {
			return session.getInputRouter().onTouchEvent(event);
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// A zero width or height is ignored, so the session and zoom model keep their last size.
		if (width != 0 && height != 0) {
			session.setViewportSize(width, height);
			
			displayModel.setViewRect(new Dimensions(Integer.valueOf(width), Integer.valueOf(height)));
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (session == null) {
			return;
		}

		ZoomSnapshot snapshot = displayModel.buildSnapshot();
		
		Bounds<Integer> visibleRect = snapshot.visibleRect;
		BasePoint<Float> viewOffset = snapshot.viewOffsetRange;
		
		// In view-only mode the remote cursor position is drawn; otherwise the content offset from
		// the zoom snapshot marks the cursor.
		BasePoint<Integer> cursorPosition;
		if (session.getControlMode() == ScreenShareController.ControlMode.CONTROL_VIEW_ONLY) {
			cursorPosition = session.getCursorPosition();
		} else {
			cursorPosition = snapshot.contentOffset;
		}

		
		float scale = snapshot.zoomScale;
			
		// Nothing is drawn while the visible region is empty or the session awaits an update.
		if (!visibleRect.hasZeroSize() && !session.isAwaitingUpdate()) {
			// save/restore confine the translate and scale to this frame. The pointer image
			// below is drawn in the same scaled content space.
			canvas.save();
			
			canvas.translate(viewOffset.getX(), viewOffset.getY());
			canvas.scale(scale, scale);
			
			// The destination has the visible region's own size, and the canvas scale enlarges it:
			// a 400x300 region at scale 2.5 covers 1000x750 pixels, shifted by viewOffset.
			viewportRect.left = 0;
			viewportRect.top = 0;
			viewportRect.right = visibleRect.getWidth().intValue();
			viewportRect.bottom = visibleRect.getHeight().intValue();
			canvas.drawBitmap(session.getFrameBuffer().getBitmap(), toRect(visibleRect), viewportRect, paint);

			FrameEntry pointerImage = session.getPointerImage();
			if (pointerImage != null) {
				ReplyFrame frame = pointerImage.getFrame();
				// The pixels are drawn as raw ints, with getWidth() as stride and width and
				// getHeight() as height. Zero in either means nothing to draw.
				if (frame.getWidth() != 0 && frame.getHeight() != 0) {
					// Subtracting the hotspot puts the pointer's hotspot on the cursor point: with
					// the cursor at (100,50) and a hotspot at (4,4), the image is drawn at
					// (96,46).
					BasePoint<Integer> hotspot = pointerImage.getHotspot();
					canvas.drawBitmap(frame.getPixels(), 
							0, frame.getWidth(), 
							cursorPosition.getX() - hotspot.getX(),
							cursorPosition.getY() - hotspot.getY(), 
							frame.getWidth(), frame.getHeight(), true, paint);
				}
			}
			
			// The input router's progress sizes the local cursor bitmap; zero or less hides it. A
			// 32x32 bitmap at 0.5 gives half sizes of 8, so it fills a 16x16 square centred on the
			// cursor.
			float cursorScale = session.getInputRouter().getProgress();
			if (cursorScale > 0) {
				int scaledHalfCursorWidth = (int)(cursorBitmap.getWidth() * cursorScale / 2);
				int scaledHalfCursorHeight = (int)(cursorBitmap.getHeight() * cursorScale / 2);

				viewportRect.left = cursorPosition.getX() - scaledHalfCursorWidth;
				viewportRect.top = cursorPosition.getY() - scaledHalfCursorHeight;
				viewportRect.right = cursorPosition.getX() + scaledHalfCursorWidth;
				viewportRect.bottom = cursorPosition.getY() + scaledHalfCursorHeight;
				
				bitmapRect.left = 0;
				bitmapRect.top = 0;
				bitmapRect.right = cursorBitmap.getWidth();
				bitmapRect.bottom = cursorBitmap.getHeight();

				canvas.drawBitmap(cursorBitmap, bitmapRect, viewportRect, paint);
			}
			
			canvas.restore();
		}
	}
	
    /**
     * Runs before the input method sees the key, so keys handled here go to the session first;
     * super runs only for keys left unhandled.
     */
    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
		Logger.info(this, "Panel onKeyPreIme event: " + event);
    	return handleKeyEvent(keyCode, event) || super.onKeyPreIme(keyCode, event);
    }
    
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    	Logger.debug(this, "onKeyMultiple keyCode: " + keyCode + " with " + event.getCharacters());
    	// Only a KEYCODE_UNKNOWN event carries characters; a repeated ordinary key carries none.
    	char[] eventCharacters = event.getCharacters() == null ? new char[0] : event.getCharacters().toCharArray();
    	for (char eventChar : eventCharacters) {
    		// Each character is sent as its code plus the XK_UNICODE offset. Super is still called
    		// after sending.
    		session.tapKey(eventChar + KeySym.XK_UNICODE.getValue());
    	}
    	return super.onKeyMultiple(keyCode, repeatCount, event);
    }
    
    /**
     * Returns true when the event is consumed. On key down, table keys are tapped, left Ctrl and
     * Alt are pressed and held, and other keys are sent as Unicode characters. Key code 0 returns
     * false, leaving its characters to onKeyMultiple. On key up only left Ctrl and Alt are
     * released; other up events return false because taps already cover both press and release.
     */
    private boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Integer mappedKeyCode = KEY_MAP.get(keyCode);
			if (mappedKeyCode != null) {
				session.tapKey(mappedKeyCode);
			} else {
				switch (keyCode) {
				case KeyEvent.KEYCODE_CTRL_LEFT:
					session.pressKey(KeySym.XK_Control_L.getValue());
					break;
				case KeyEvent.KEYCODE_ALT_LEFT:
					session.pressKey(KeySym.XK_Alt_L.getValue());
					break;
				case 0:
					Logger.info(ScreenSharingPanel.this, "Key is unknown, string is: " +  event.getCharacters());
					return false;
				default:
					// With Ctrl or Alt held, getUnicodeChar(0) ignores the meta state, so Ctrl+C
					// sends plain 'c' while the held Ctrl was sent on its own.
					int c = event.isCtrlPressed() | event.isAltPressed() ? event.getUnicodeChar(0) : event.getUnicodeChar();
	
					// Zero means the key has no printable character, so the event is left to other
					// handlers.
					if (c == 0) {
						return false;
					}
					session.tapKey(c + KeySym.XK_UNICODE.getValue());
					break;
				}
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_CTRL_LEFT:
				session.releaseKey(KeySym.XK_Control_L.getValue());
				break;
			case KeyEvent.KEYCODE_ALT_LEFT:
				session.releaseKey(KeySym.XK_Alt_L.getValue());
				break;
			default: return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.info(this, "Panel onKeyDown event: " + event);
		return handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo attrs) {
		// The visible-password variation keeps the keyboard from offering word suggestions, and
		// IME_FLAG_NO_EXTRACT_UI stops the full-screen edit field in landscape.
		attrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		attrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		return new FilteringInputConnection(this);
	}
	
	/**
	 * Converts min and max bounds to a Rect used as the source area within the frame buffer
	 * bitmap.
	 */
	private Rect toRect(Bounds<Integer> size) {
		return new Rect(size.getMinX().intValue(), size.getMinY().intValue(), size.getMaxX().intValue(), size.getMaxY().intValue());
	}
}
