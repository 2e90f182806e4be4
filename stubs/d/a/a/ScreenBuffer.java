package d.a.a;

import java.util.Arrays;

/**
 * Part of a small stand-in for the terminal-emulator library that no registry serves (package d.a.a,
 * written for this project from its callers): the screen of one session, a plain grid of rows x
 * columns characters with a cursor. It understands printable text, CR, LF, backspace, tab and the few
 * VT100/ANSI escapes a shell prompt uses: cursor movement (CSI A, B, C, D, H) and erase (CSI J, K).
 * Colours (CSI m), title strings (OSC) and every other sequence are read and ignored. Text that
 * reaches the right edge wraps to the next line; a line feed on the last row scrolls the grid up.
 * Callers hold the buffer's lock.
 */
class ScreenBuffer {
	private static final int TEXT = 0;
	private static final int ESCAPE = 1;
	private static final int CONTROL_SEQUENCE = 2;
	private static final int OPERATING_SYSTEM_COMMAND = 3;
	private static final int CHARACTER_SET = 4;

	private char[][] lines;
	private int rows;
	private int columns;
	private int cursorRow;
	// columns means "after the last cell": the next printable character wraps first.
	private int cursorColumn;
	private int state = TEXT;
	private final StringBuilder parameters = new StringBuilder();

	ScreenBuffer(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		lines = new char[rows][];
		for (int row = 0; row < rows; row++) {
			lines[row] = blankLine(columns);
		}
	}

	int getRows() {
		return rows;
	}

	int getColumns() {
		return columns;
	}

	int getCursorRow() {
		return cursorRow;
	}

	int getCursorColumn() {
		return Math.min(cursorColumn, columns - 1);
	}

	char[] getLine(int row) {
		return lines[row];
	}

	/** The screen as text: one line per row, trailing blanks removed. */
	String getText() {
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < rows; row++) {
			int end = columns;
			while (end > 0 && lines[row][end - 1] == ' ') {
				end--;
			}
			if (row > 0) {
				text.append('\n');
			}
			text.append(lines[row], 0, end);
		}
		return text.toString();
	}

	void append(char[] text, int length) {
		for (int i = 0; i < length; i++) {
			process(text[i]);
		}
	}

	/** Keeps the top left of the text; when the cursor would fall off the bottom, the top rows go. */
	void resize(int newRows, int newColumns) {
		int dropped = Math.max(0, cursorRow - (newRows - 1));
		char[][] newLines = new char[newRows][];
		for (int row = 0; row < newRows; row++) {
			newLines[row] = blankLine(newColumns);
			if (row + dropped < rows) {
				System.arraycopy(lines[row + dropped], 0, newLines[row], 0, Math.min(columns, newColumns));
			}
		}
		lines = newLines;
		rows = newRows;
		columns = newColumns;
		cursorRow -= dropped;
		cursorColumn = Math.min(cursorColumn, newColumns);
	}

	private void process(char c) {
		switch (state) {
		case ESCAPE:
			if (c == '[') {
				parameters.setLength(0);
				state = CONTROL_SEQUENCE;
			} else if (c == ']') {
				state = OPERATING_SYSTEM_COMMAND;
			} else if (c == '(' || c == ')') {
				state = CHARACTER_SET;
			} else {
				state = TEXT;
			}
			return;
		case CHARACTER_SET:
			state = TEXT;
			return;
		case OPERATING_SYSTEM_COMMAND:
			// Ends with BEL, or with ESC \ (the backslash is then dropped in the ESCAPE state).
			if (c == 7) {
				state = TEXT;
			} else if (c == 27) {
				state = ESCAPE;
			}
			return;
		case CONTROL_SEQUENCE:
			if (c >= 0x40 && c <= 0x7e) {
				state = TEXT;
				controlSequence(c);
			} else if (c == 27) {
				state = ESCAPE;
			} else if (c == 0x18 || c == 0x1a) {
				state = TEXT;
			} else {
				parameters.append(c);
			}
			return;
		default:
			break;
		}
		switch (c) {
		case 27:
			state = ESCAPE;
			break;
		case '\r':
			cursorColumn = 0;
			break;
		case '\n':
		case 0x0b:
		case 0x0c:
			lineFeed();
			break;
		case '\b':
			if (cursorColumn > 0) {
				cursorColumn--;
			}
			break;
		case '\t':
			cursorColumn = Math.min(columns - 1, (cursorColumn / 8 + 1) * 8);
			break;
		default:
			if (c < 32 || c == 127) {
				break;
			}
			if (cursorColumn >= columns) {
				cursorColumn = 0;
				lineFeed();
			}
			lines[cursorRow][cursorColumn++] = c;
			break;
		}
	}

	private void controlSequence(char command) {
		// A leading '?', '>' or '=' marks a private mode, which the stand-in does not keep.
		if (parameters.length() > 0 && (parameters.charAt(0) < '0' || parameters.charAt(0) > ';')) {
			return;
		}
		String[] fields = parameters.toString().split(";", -1);
		int count = Math.max(1, number(fields, 0, 1));
		int column = Math.min(cursorColumn, columns - 1);
		switch (command) {
		case 'A':
			cursorRow = Math.max(0, cursorRow - count);
			break;
		case 'B':
			cursorRow = Math.min(rows - 1, cursorRow + count);
			break;
		case 'C':
			cursorColumn = Math.min(columns - 1, column + count);
			break;
		case 'D':
			cursorColumn = Math.max(0, column - count);
			break;
		case 'H':
		case 'f':
			cursorRow = Math.min(rows, Math.max(1, number(fields, 0, 1))) - 1;
			cursorColumn = Math.min(columns, Math.max(1, number(fields, 1, 1))) - 1;
			break;
		case 'J':
			int mode = number(fields, 0, 0);
			if (mode == 0) {
				Arrays.fill(lines[cursorRow], column, columns, ' ');
				for (int row = cursorRow + 1; row < rows; row++) {
					Arrays.fill(lines[row], ' ');
				}
			} else if (mode == 1) {
				for (int row = 0; row < cursorRow; row++) {
					Arrays.fill(lines[row], ' ');
				}
				Arrays.fill(lines[cursorRow], 0, column + 1, ' ');
			} else {
				for (int row = 0; row < rows; row++) {
					Arrays.fill(lines[row], ' ');
				}
			}
			break;
		case 'K':
			int part = number(fields, 0, 0);
			if (part == 0) {
				Arrays.fill(lines[cursorRow], column, columns, ' ');
			} else if (part == 1) {
				Arrays.fill(lines[cursorRow], 0, column + 1, ' ');
			} else {
				Arrays.fill(lines[cursorRow], ' ');
			}
			break;
		default:
			// SGR (m) and the rest: ignored.
			break;
		}
	}

	private void lineFeed() {
		if (cursorRow < rows - 1) {
			cursorRow++;
			return;
		}
		char[] top = lines[0];
		System.arraycopy(lines, 1, lines, 0, rows - 1);
		Arrays.fill(top, ' ');
		lines[rows - 1] = top;
	}

	private static int number(String[] fields, int index, int fallback) {
		if (index >= fields.length || fields[index].isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(fields[index]);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static char[] blankLine(int columns) {
		char[] line = new char[columns];
		Arrays.fill(line, ' ');
		return line;
	}
}
