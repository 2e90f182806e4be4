package standin;

import app.thin.message.ScreenFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The "video optimized" format 64: each update's data is a VP9 frame ({@link Vp9Encoder}) of the
 * whole shared part, which the app's Vp9Decoder decodes and cuts the update's rectangle from. The
 * shared part is the rectangle of the last update with a stream header (keyframe true; ScreenArea
 * sends the whole part as one such update). Each new picture is encoded on its own, a key frame;
 * an unchanged picture gets the same frame again.
 */
public class Vp9ScreenEncoder implements ScreenEncoder {
    private int frameX, frameY, frameWidth, frameHeight;
    private int[] lastPicture;
    private byte[] lastFrame;

    @Override
    public ScreenFormat getFormat() {
        return ScreenFormat.thinScreenFormat64;
    }

    @Override
    public byte[] encode(int[] argb, int stride, int x, int y, int width, int height, boolean keyframe) {
        if (keyframe) {
            frameX = x;
            frameY = y;
            frameWidth = width;
            frameHeight = height;
        }
        int[] picture = new int[frameWidth * frameHeight];
        for (int row = 0; row < frameHeight; row++) {
            System.arraycopy(argb, (frameY + row) * stride + frameX, picture, row * frameWidth, frameWidth);
        }
        if (!Arrays.equals(picture, lastPicture)) {
            try {
                lastFrame = Vp9Encoder.encode(frameWidth, frameHeight, Collections.singletonList(picture)).get(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            lastPicture = picture;
        }
        return lastFrame;
    }

    @Override
    public String toString() {
        return "VP9, format 64";
    }
}
