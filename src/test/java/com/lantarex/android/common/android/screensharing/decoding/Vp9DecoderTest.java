/*
 * Encodes three 64 x 48 pictures, each split into four coloured quadrants, into VP9 payloads, then
 * feeds them to a Vp9Decoder in order. The first payload is decoded as a whole-screen key frame,
 * and the next two as smaller regions. Every frame the decoder delivers through its frames event
 * is appended to delivered. assertRegion checks only the newest entry, so each decode must deliver
 * a frame before its check runs.
 */
package com.lantarex.android.common.android.screensharing.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.thin.frames.ReplyFrame;
import app.thin.message.ScreenFormat;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.Listener3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Vp9Encoder;
import standin.host.ShadowSslSocketFactory;

/**
 * Vp9Decoder through the native library vp9_decoding, loaded by its own System.loadLibrary in the
 * Robolectric sandbox as in the app, on frames encoded by the stand-in's Vp9Encoder (vpxenc).
 * The JVM binds a native library to one class loader only and each Robolectric configuration has a
 * sandbox (a class loader) of its own, so this test takes ScreenSharingJobTest's configuration: the
 * tests that decode VP9 share one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Vp9DecoderTest {
    /**
     * The picture size used for encoding and for the first decode; quadrants splits the picture at
     * the hardcoded 32 and 24, which are half of these.
     */
    private static final int WIDTH = 64;
    private static final int HEIGHT = 48;
    private static final int RED = 0xFFE02020, GREEN = 0xFF20C040, BLUE = 0xFF2040E0, WHITE = 0xFFF0F0F0,
            YELLOW = 0xFFF0E020, BLACK = 0xFF101010;

    /**
     * One entry per delivered frame, stored as {x, y, frame} in arrival order.
     */
    private final List<Object[]> delivered = new ArrayList<>();

    @Test
    public void framesDecodeIntoTheirRegionsAsArgb() throws Exception {
        // quadrants of 32 x 24; the second picture turns the lower right one yellow, the third the upper left black
        int[] first = quadrants(RED, GREEN, BLUE, WHITE);
        int[] second = quadrants(RED, GREEN, BLUE, YELLOW);
        int[] third = quadrants(BLACK, GREEN, BLUE, YELLOW);
        // The encoder returns one payload per picture, in the same order, and the indexing below
        // relies on that.
        List<byte[]> payloads = Vp9Encoder.encode(WIDTH, HEIGHT, Arrays.asList(first, second, third));
        assertEquals(3, payloads.size());

        Vp9Decoder decoder = new Vp9Decoder();
        // Decoding is driven with ScreenFormat.thinScreenFormat64, so the decoder must accept it.
        assertTrue(decoder.supportsFormat(ScreenFormat.thinScreenFormat64));
        decoder.frames.subscribe(new Lifecycle(), new Listener3<Integer, Integer, ReplyFrame>() {
            @Override
            public void onEvent(Integer x, Integer y, ReplyFrame frame) {
                delivered.add(new Object[] {x, y, frame});
            }
        });

        // the whole screen, a key frame (its size becomes the decoder's, as in the app)
        decoder.decode(0, 0, WIDTH, HEIGHT, ScreenFormat.thinScreenFormat64, new ByteArray(payloads.get(0)), true);
        // The key frame covers 0..63 by 0..47, so every pixel of first is compared.
        assertRegion(0, 0, WIDTH, HEIGHT, first);
        // the lower right quadrant of the next frame
        decoder.decode(32, 24, 32, 24, ScreenFormat.thinScreenFormat64, new ByteArray(payloads.get(1)), false);
        // The region 32,24 of size 32 x 24 is exactly the lower right quadrant, which is the
        // yellow one in second. Its pixel at row 0, col 0 is picture[24 * 64 + 32] =
        // picture[1568].
        assertRegion(32, 24, 32, 24, second);
        // a region across all four quadrants
        decoder.decode(16, 8, 40, 30, ScreenFormat.thinScreenFormat64, new ByteArray(payloads.get(2)), false);
        // The region covers x 16..55 and y 8..37, so it crosses both splits. Pixel (16,8) comes
        // from the black upper left quadrant and (55,37) from the yellow lower right one.
        assertRegion(16, 8, 40, 30, third);
        decoder.release();
    }

    /**
     * Builds a full-size picture in row-major order, at index y * WIDTH + x. For example, (40,30)
     * lands at index 1960, in the lower right quadrant.
     */
    private static int[] quadrants(int upperLeft, int upperRight, int lowerLeft, int lowerRight) {
        int[] picture = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The splits are exclusive: x = 31 is still left and x = 32 is right; y = 23 is
                // upper and y = 24 is lower.
                picture[y * WIDTH + x] = y < 24 ? (x < 32 ? upperLeft : upperRight) : (x < 32 ? lowerLeft : lowerRight);
            }
        }
        return picture;
    }

    /** The last frame delivered is the region at x, y of the picture, row by row, opaque, each colour within a tolerance. */
    private void assertRegion(int x, int y, int width, int height, int[] picture) {
        // When nothing has been delivered, get(-1) throws and the check fails.
        Object[] last = delivered.get(delivered.size() - 1);
        ReplyFrame frame = (ReplyFrame) last[2];
        assertEquals(x, last[0]);
        assertEquals(y, last[1]);
        assertEquals(width, frame.getWidth());
        assertEquals(height, frame.getHeight());
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // The source picture is indexed with the full WIDTH, while the frame is indexed
                // with the region's width. For region 16,8 with width 40, frame pixel 0 is
                // compared with picture[8 * 64 + 16] = picture[528].
                int expected = picture[(y + row) * WIDTH + x + col];
                int actual = frame.getPixels()[row * width + col];
                String where = "pixel " + (x + col) + "," + (y + row) + ": " + Integer.toHexString(actual) + " for " + Integer.toHexString(expected);
                // The unsigned shift isolates the alpha byte, and it must be exactly 0xFF.
                assertEquals(where, 0xFF, actual >>> 24);
                // Shifts 0, 8 and 16 select the blue, green and red bytes of the ARGB value. Each
                // byte may differ by up to 12, because encoding does not reproduce colours
                // exactly.
                for (int shift = 0; shift <= 16; shift += 8) {
                    assertTrue(where, Math.abs(((actual >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) <= 12);
                }
            }
        }
    }
}
