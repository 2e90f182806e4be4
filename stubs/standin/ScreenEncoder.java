package standin;

import app.thin.message.ScreenFormat;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * Turns a rectangle of the customer's picture into the data field of one thinScreenUpdate in one
 * ScreenFormat. {@link TileEncoder} writes the tiles CompressedDecoder reads (formats 2, 8, 16 and
 * 24); {@link ScreenArea#encoderFor} picks the encoder for the format the app asked for (a video
 * encoder for format 64 goes there too).
 */
public interface ScreenEncoder {
    ScreenFormat getFormat();

    /**
     * The data for the rectangle (x, y, width, height) of the ARGB pixels (stride: the picture's
     * width). keyframe is the update's last field: true, the data starts with a stream header.
     */
    byte[] encode(int[] argb, int stride, int x, int y, int width, int height, boolean keyframe);
}
