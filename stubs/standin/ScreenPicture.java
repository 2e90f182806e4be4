package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The picture on the customer's screen, drawn in Java into an int[] of ARGB pixels (row by row):
 * the whole desktop, whose monitors {@link ScreenArea} shares. The first monitor's part (the left
 * half of the default 480x320 desktop) is blue with a red title bar, the customer's clock (yellow),
 * the last input the stand-in received (white) and a marker square whose colour changes with each
 * input; below them a strip of many colours. The second monitor's part is green with an input log:
 * each input adds a line at the bottom and the lines above move up (a copy of a rectangle, sent to
 * the app as a copy-rect). Text is written in a 5x7 bitmap font of its own.
 *
 * Every change is listed in {@link #takeChanges()}: rectangles to send again ({@link Change#copy}
 * false) and copies (true), in the order they were made.
 */
public class ScreenPicture {
    public static final int BLACK = 0xff000000;
    public static final int WHITE = 0xffffffff;
    public static final int RED = 0xffff0000;
    public static final int GREEN = 0xff00ff00;
    public static final int BLUE = 0xff0000ff;
    public static final int YELLOW = 0xffffff00;
    public static final int CYAN = 0xff00ffff;
    /** The colours of the marker square, one further on with each input. */
    public static final int[] MARKER_COLORS = {RED, GREEN, YELLOW, CYAN, WHITE, BLACK};

    /** One change of the picture: a rectangle drawn anew, or a copy of one (from src to x, y). */
    public static class Change {
        public final boolean copy;
        public final int srcX, srcY, x, y, width, height;

        Change(boolean copy, int srcX, int srcY, int x, int y, int width, int height) {
            this.copy = copy;
            this.srcX = srcX;
            this.srcY = srcY;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private static final int SCALE_TITLE = 2;
    private static final int SCALE_CLOCK = 3;
    private static final int SCALE_INPUT = 2;
    private static final int LINE = 10;

    public final int width;
    public final int height;
    public final int[] pixels;
    /** The second monitor's x (the log's part); the first monitor is 0 to split. */
    private final int split;
    private final List<Change> changes = new ArrayList<>();
    private String clock = "";
    private volatile String lastInput = "NONE YET";
    private volatile int inputs;

    public ScreenPicture(int width, int height, int split) {
        this.width = width;
        this.height = height;
        this.split = split;
        this.pixels = new int[width * height];
        fill(0, 0, split, height, BLUE);
        fill(split, 0, width - split, height, GREEN);
        fill(0, 0, split, 24, RED);
        text(8, 5, "CUSTOMER", SCALE_TITLE, WHITE);
        text(8, 30, "CLOCK", 1, WHITE);
        text(8, 78, "LAST INPUT", 1, WHITE);
        // many colours: the tiles here go as raw pixels
        for (int y = height - 40; y < height - 8; y++) {
            for (int x = 0; x < split; x++) {
                pixels[y * width + x] = 0xff000000 | (x * 255 / split) << 16 | ((y * 8) & 0xff) << 8 | ((x * 7 + y * 3) & 0xff);
            }
        }
        text(split + 8, 6, "INPUT LOG", 1, BLACK);
        drawInput();
        setClock(LocalTime.now());
        changes.clear();
    }

    /** The marker square's place (x, y, size) on the first monitor. */
    public int[] markerRect() {
        return new int[] {16, 150, 48};
    }

    /** The colour of the marker square now. */
    public int markerColor() {
        return MARKER_COLORS[inputs % MARKER_COLORS.length];
    }

    public int inputCount() {
        return inputs;
    }

    public String getLastInput() {
        return lastInput;
    }

    public int get(int x, int y) {
        return pixels[y * width + x];
    }

    /** Shows the time (hours, minutes, seconds); a change of the text is a change of the picture. */
    public void setClock(LocalTime time) {
        String text = String.format(Locale.ROOT, "%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond());
        if (!text.equals(clock)) {
            clock = text;
            fill(8, 42, split - 16, 7 * SCALE_CLOCK, BLUE);
            text(8, 42, clock, SCALE_CLOCK, YELLOW);
            changed(8, 42, split - 16, 7 * SCALE_CLOCK);
        }
    }

    /** An input arrived: it is shown as the last input, the marker takes the next colour, the log gets a line. */
    public void input(String text) {
        lastInput = text.toUpperCase(Locale.ROOT);
        inputs++;
        drawInput();
        // the log: the lines move up one line, the new one is written at the bottom
        int top = 20;
        int bottom = height - 8 - (height - 8 - top) % LINE;
        int x = split + 4;
        int w = width - split - 8;
        copy(x, top + LINE, x, top, w, bottom - top - LINE);
        fill(x, bottom - LINE, w, LINE, GREEN);
        text(x + 2, bottom - LINE + 1, fit(lastInput, w - 4, 1), 1, BLACK);
        changed(x, bottom - LINE, w, LINE);
    }

    private void drawInput() {
        int y = 90;
        fill(8, y, split - 16, 2 * 8 * SCALE_INPUT, BLUE);
        String shown = lastInput;
        String first = fit(shown, split - 16, SCALE_INPUT);
        text(8, y, first, SCALE_INPUT, WHITE);
        if (first.length() < shown.length()) {
            text(8, y + 8 * SCALE_INPUT, fit(shown.substring(first.length()).trim(), split - 16, SCALE_INPUT), SCALE_INPUT, WHITE);
        }
        changed(8, y, split - 16, 2 * 8 * SCALE_INPUT);
        int[] marker = markerRect();
        fill(marker[0], marker[1], marker[2], marker[2], markerColor());
        changed(marker[0], marker[1], marker[2], marker[2]);
    }

    /** The changes since the last call, in order. */
    public List<Change> takeChanges() {
        List<Change> taken = new ArrayList<>(changes);
        changes.clear();
        return taken;
    }

    private void changed(int x, int y, int w, int h) {
        changes.add(new Change(false, x, y, x, y, w, h));
    }

    private void copy(int srcX, int srcY, int x, int y, int w, int h) {
        int[] block = new int[w * h];
        for (int row = 0; row < h; row++) {
            System.arraycopy(pixels, (srcY + row) * width + srcX, block, row * w, w);
        }
        for (int row = 0; row < h; row++) {
            System.arraycopy(block, row * w, pixels, (y + row) * width + x, w);
        }
        changes.add(new Change(true, srcX, srcY, x, y, w, h));
    }

    private void fill(int x, int y, int w, int h, int color) {
        for (int row = y; row < y + h && row < height; row++) {
            for (int col = x; col < x + w && col < width; col++) {
                pixels[row * width + col] = color;
            }
        }
    }

    /** The longest start of the text that fits the width at this scale. */
    private static String fit(String text, int w, int scale) {
        int chars = Math.max(0, w / (6 * scale));
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    private void text(int x, int y, String text, int scale, int color) {
        for (int i = 0; i < text.length(); i++) {
            int[] glyph = glyph(text.charAt(i));
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) != 0) {
                        fill(x + (i * 6 + col) * scale, y + row * scale, scale, scale, color);
                    }
                }
            }
        }
    }

    // ---- a 5x7 font: seven rows, bit 4 is the left column ----

    private static final Map<Character, int[]> FONT = new HashMap<>();

    private static void glyph(char c, int... rows) {
        FONT.put(c, rows);
    }

    static {
        glyph(' ', 0, 0, 0, 0, 0, 0, 0);
        glyph('A', 0x0E, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11);
        glyph('B', 0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E);
        glyph('C', 0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E);
        glyph('D', 0x1E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1E);
        glyph('E', 0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F);
        glyph('F', 0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10);
        glyph('G', 0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F);
        glyph('H', 0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11);
        glyph('I', 0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E);
        glyph('J', 0x07, 0x02, 0x02, 0x02, 0x02, 0x12, 0x0C);
        glyph('K', 0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11);
        glyph('L', 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F);
        glyph('M', 0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11);
        glyph('N', 0x11, 0x11, 0x19, 0x15, 0x13, 0x11, 0x11);
        glyph('O', 0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E);
        glyph('P', 0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10);
        glyph('Q', 0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D);
        glyph('R', 0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11);
        glyph('S', 0x0F, 0x10, 0x10, 0x0E, 0x01, 0x01, 0x1E);
        glyph('T', 0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04);
        glyph('U', 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E);
        glyph('V', 0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04);
        glyph('W', 0x11, 0x11, 0x11, 0x15, 0x15, 0x15, 0x0A);
        glyph('X', 0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11);
        glyph('Y', 0x11, 0x11, 0x11, 0x0A, 0x04, 0x04, 0x04);
        glyph('Z', 0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F);
        glyph('0', 0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E);
        glyph('1', 0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E);
        glyph('2', 0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F);
        glyph('3', 0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E);
        glyph('4', 0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02);
        glyph('5', 0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E);
        glyph('6', 0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E);
        glyph('7', 0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08);
        glyph('8', 0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E);
        glyph('9', 0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C);
        glyph(':', 0x00, 0x0C, 0x0C, 0x00, 0x0C, 0x0C, 0x00);
        glyph('.', 0x00, 0x00, 0x00, 0x00, 0x00, 0x0C, 0x0C);
        glyph(',', 0x00, 0x00, 0x00, 0x00, 0x0C, 0x04, 0x08);
        glyph('-', 0x00, 0x00, 0x00, 0x1F, 0x00, 0x00, 0x00);
        glyph('+', 0x00, 0x04, 0x04, 0x1F, 0x04, 0x04, 0x00);
        glyph('=', 0x00, 0x00, 0x1F, 0x00, 0x1F, 0x00, 0x00);
        glyph('_', 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x1F);
        glyph('/', 0x01, 0x01, 0x02, 0x04, 0x08, 0x10, 0x10);
        glyph('(', 0x02, 0x04, 0x08, 0x08, 0x08, 0x04, 0x02);
        glyph(')', 0x08, 0x04, 0x02, 0x02, 0x02, 0x04, 0x08);
        glyph('<', 0x02, 0x04, 0x08, 0x10, 0x08, 0x04, 0x02);
        glyph('>', 0x08, 0x04, 0x02, 0x01, 0x02, 0x04, 0x08);
        glyph('?', 0x0E, 0x11, 0x01, 0x02, 0x04, 0x00, 0x04);
        glyph('!', 0x04, 0x04, 0x04, 0x04, 0x04, 0x00, 0x04);
        glyph('#', 0x0A, 0x0A, 0x1F, 0x0A, 0x1F, 0x0A, 0x0A);
        glyph('*', 0x00, 0x04, 0x15, 0x0E, 0x15, 0x04, 0x00);
        glyph('\'', 0x04, 0x04, 0x08, 0x00, 0x00, 0x00, 0x00);
    }

    private static final int[] UNKNOWN = {0x1F, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1F};

    private static int[] glyph(char c) {
        int[] rows = FONT.get(Character.toUpperCase(c));
        return rows == null ? UNKNOWN : rows;
    }
}
