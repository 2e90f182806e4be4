package d.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * A small stand-in for the terminal-emulator library that no registry serves (package d.a.a, written
 * for this project from its callers): the view of a terminal session ({@link m}).
 *
 * It draws the session's screen as a grid of monospace characters with the cursor as a light block,
 * and sizes the session to the rows and columns that fit whenever its own size changes
 * ({@link #getVisibleRows()}, {@link #getVisibleColumns()}). Keys go to the session's output stream:
 * key events (onKeyDown: Enter as CR, Backspace as DEL, Tab, Esc, arrows, Home/End/Insert/Delete/
 * PgUp/PgDn and F1-F12 as VT100/xterm sequences, other keys as their character) and soft-keyboard
 * text (commitText, deleteSurroundingText as DEL, the editor action as CR). The control key
 * ({@link #setControlKeyCode(int)}) and the fn key ({@link #setFnKeyCode(int)}) each latch for the
 * next key: control turns it into its control character, fn (used as Alt) sends ESC before it.
 * Touch goes through a GestureDetector to the OnGestureListener methods, which subclasses override;
 * a tap focuses the view and opens the soft keyboard.
 */
public class e extends View implements GestureDetector.OnGestureListener {
	/** Character height in pixels, at least 1. */
	protected int h;
	private int charWidth;
	private int baseline;
	private int visibleRows;
	private int visibleColumns;
	private int controlKeyCode = -1;
	private int fnKeyCode = -1;
	private boolean controlLatched;
	private boolean fnLatched;
	private final m session;
	private final Paint textPaint;
	private final Paint cursorPaint;
	private final GestureDetector gestureDetector;

	public e(Context context, m session, DisplayMetrics metrics) {
		super(context);
		this.session = session;
		setFocusable(true);
		setFocusableInTouchMode(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.MONOSPACE);
		textPaint.setColor(Color.LTGRAY);
		textPaint.setTextSize(Math.max(12f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics)));
		cursorPaint = new Paint();
		cursorPaint.setColor(Color.LTGRAY);
		Paint.FontMetrics font = textPaint.getFontMetrics();
		h = Math.max(1, (int)Math.ceil(font.descent - font.ascent));
		baseline = Math.max(1, (int)Math.ceil(-font.ascent));
		charWidth = Math.max(1, (int)Math.ceil(textPaint.measureText("M")));
		gestureDetector = new GestureDetector(context, this);
	}

	public void setControlKeyCode(int keyCode) {
		controlKeyCode = keyCode;
	}

	public void setFnKeyCode(int keyCode) {
		fnKeyCode = keyCode;
	}

	/** The stand-in speaks VT100 whatever the type; the name is not used. */
	public void setTermType(String termType) {
	}

	public int getVisibleRows() {
		return visibleRows;
	}

	public int getVisibleColumns() {
		return visibleColumns;
	}

	/** The session's screen as text, one line per row with trailing blanks removed. */
	public String getScreenText() {
		ScreenBuffer screen = session.getScreen();
		synchronized (screen) {
			return screen.getText();
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		visibleColumns = width / charWidth;
		visibleRows = height / h;
		session.b(visibleRows, visibleColumns);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		session.attach(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		session.detach(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		ScreenBuffer screen = session.getScreen();
		synchronized (screen) {
			for (int row = 0; row < screen.getRows(); row++) {
				char[] line = screen.getLine(row);
				canvas.drawText(line, 0, line.length, 0, row * h + baseline, textPaint);
			}
			int left = screen.getCursorColumn() * charWidth;
			int top = screen.getCursorRow() * h;
			canvas.drawRect(left, top, left + charWidth, top + h, cursorPaint);
			textPaint.setColor(Color.BLACK);
			canvas.drawText(screen.getLine(screen.getCursorRow()), screen.getCursorColumn(), 1, left, top + baseline, textPaint);
			textPaint.setColor(Color.LTGRAY);
		}
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_NULL;
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				send(text.toString().replace('\n', '\r'), false, false);
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				StringBuilder deletes = new StringBuilder();
				for (int i = 0; i < beforeLength; i++) {
					deletes.append('\177');
				}
				send(deletes, false, false);
				return true;
			}

			@Override
			public boolean performEditorAction(int actionCode) {
				send("\r", false, false);
				return true;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == controlKeyCode || keyCode == fnKeyCode) {
			if (event.getRepeatCount() == 0) {
				if (keyCode == controlKeyCode) {
					controlLatched = !controlLatched;
				} else {
					fnLatched = !fnLatched;
				}
			}
			return true;
		}
		String sequence = keySequence(keyCode);
		if (sequence == null) {
			int c = event.getUnicodeChar(event.getMetaState() & ~(KeyEvent.META_CTRL_MASK | KeyEvent.META_ALT_MASK));
			if (c == 0 || (c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
				return super.onKeyDown(keyCode, event);
			}
			sequence = new String(Character.toChars(c));
		}
		send(sequence, event.isCtrlPressed(), event.isAltPressed());
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	/** A tap gives the terminal the focus and opens the soft keyboard for it, as a text field does. */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/** Writes text to the session; a latched control or fn key applies to its first character. */
	private void send(CharSequence text, boolean control, boolean fn) {
		if (text.length() == 0) {
			return;
		}
		control |= controlLatched;
		fn |= fnLatched;
		controlLatched = false;
		fnLatched = false;
		char first = text.charAt(0);
		if (control && first >= '@' && first <= '~') {
			first &= 0x1f;
		} else if (control && first == ' ') {
			first = 0;
		}
		StringBuilder out = new StringBuilder();
		if (fn) {
			out.append('\033');
		}
		out.append(first).append(text, 1, text.length());
		session.write(out.toString());
	}

	private static String keySequence(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			return "\r";
		case KeyEvent.KEYCODE_DEL:
			return "\177";
		case KeyEvent.KEYCODE_TAB:
			return "\t";
		case KeyEvent.KEYCODE_ESCAPE:
			return "\033";
		case KeyEvent.KEYCODE_DPAD_UP:
			return "\033[A";
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return "\033[B";
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return "\033[C";
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return "\033[D";
		case KeyEvent.KEYCODE_MOVE_HOME:
			return "\033[1~";
		case KeyEvent.KEYCODE_INSERT:
			return "\033[2~";
		case KeyEvent.KEYCODE_FORWARD_DEL:
			return "\033[3~";
		case KeyEvent.KEYCODE_MOVE_END:
			return "\033[4~";
		case KeyEvent.KEYCODE_PAGE_UP:
			return "\033[5~";
		case KeyEvent.KEYCODE_PAGE_DOWN:
			return "\033[6~";
		case KeyEvent.KEYCODE_F1:
			return "\033OP";
		case KeyEvent.KEYCODE_F2:
			return "\033OQ";
		case KeyEvent.KEYCODE_F3:
			return "\033OR";
		case KeyEvent.KEYCODE_F4:
			return "\033OS";
		case KeyEvent.KEYCODE_F5:
			return "\033[15~";
		case KeyEvent.KEYCODE_F6:
			return "\033[17~";
		case KeyEvent.KEYCODE_F7:
			return "\033[18~";
		case KeyEvent.KEYCODE_F8:
			return "\033[19~";
		case KeyEvent.KEYCODE_F9:
			return "\033[20~";
		case KeyEvent.KEYCODE_F10:
			return "\033[21~";
		case KeyEvent.KEYCODE_F11:
			return "\033[23~";
		case KeyEvent.KEYCODE_F12:
			return "\033[24~";
		default:
			return null;
		}
	}
}
