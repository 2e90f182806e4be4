package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * Its screen as VP9 (ScreenFormat 64, which the app decodes with Vp9Decoder): ARGB pictures, row by
 * row, are written as raw I420 (BT.601, studio range) to a temporary file and encoded by Debian's
 * {@code vpxenc} (package vpx-tools) into an IVF file, which is split into its frames. One payload a
 * picture: no look-ahead, no hidden reference frames; the first is a key frame, the others may
 * refer to the ones before.
 */
public final class Vp9Encoder {
    private Vp9Encoder() {
    }

    /** The VP9 frames of these pictures (each width x height ARGB pixels), in order. */
    public static List<byte[]> encode(int width, int height, List<int[]> pictures) throws IOException {
        File dir = Files.createTempDirectory("standin-vp9").toFile();
        File raw = new File(dir, "screen.yuv");
        File ivf = new File(dir, "screen.ivf");
        try {
            try (OutputStream out = Files.newOutputStream(raw.toPath())) {
                for (int[] picture : pictures) {
                    out.write(toI420(width, height, picture));
                }
            }
            Process vpxenc = new ProcessBuilder("vpxenc", "--codec=vp9", "--ivf", "--i420", "-w", String.valueOf(width),
                    "-h", String.valueOf(height), "--passes=1", "--good", "--cpu-used=4", "--lag-in-frames=0",
                    "--auto-alt-ref=0", "--end-usage=q", "--cq-level=10", "--quiet", "-o", ivf.getPath(), raw.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(vpxenc.getInputStream().readAllBytes());
            int status;
            try {
                status = vpxenc.waitFor();
            } catch (InterruptedException e) {
                vpxenc.destroy();
                throw new IOException("vpxenc interrupted", e);
            }
            if (status != 0) {
                throw new IOException("vpxenc failed (" + status + "): " + output);
            }
            return frames(Files.readAllBytes(ivf.toPath()));
        } finally {
            raw.delete();
            ivf.delete();
            dir.delete();
        }
    }

    /** The frame payloads of an IVF file: a 32-byte file header (its length at offset 6), then a 12-byte header (size, time) a frame. */
    static List<byte[]> frames(byte[] ivf) {
        ByteBuffer in = ByteBuffer.wrap(ivf).order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> frames = new ArrayList<>();
        in.position(in.getShort(6) & 0xFFFF);
        while (in.remaining() >= 12) {
            int size = in.getInt();
            in.getLong();
            byte[] frame = new byte[size];
            in.get(frame);
            frames.add(frame);
        }
        return frames;
    }

    /** One picture as I420: the Y plane, then U and V at half width and height (rounded up), each an average of up to 2x2 pixels. */
    static byte[] toI420(int width, int height, int[] argb) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] yuv = new byte[width * height + 2 * chromaWidth * chromaHeight];
        int uStart = width * height;
        int vStart = uStart + chromaWidth * chromaHeight;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                yuv[y * width + x] = (byte) (((66 * red(p) + 129 * green(p) + 25 * blue(p) + 128) >> 8) + 16);
            }
        }
        for (int cy = 0; cy < chromaHeight; cy++) {
            for (int cx = 0; cx < chromaWidth; cx++) {
                int r = 0;
                int g = 0;
                int b = 0;
                int n = 0;
                for (int y = 2 * cy; y < Math.min(2 * cy + 2, height); y++) {
                    for (int x = 2 * cx; x < Math.min(2 * cx + 2, width); x++) {
                        int p = argb[y * width + x];
                        r += red(p);
                        g += green(p);
                        b += blue(p);
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                yuv[uStart + cy * chromaWidth + cx] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                yuv[vStart + cy * chromaWidth + cx] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        return yuv;
    }

    private static int red(int argb) {
        return (argb >> 16) & 0xFF;
    }

    private static int green(int argb) {
        return (argb >> 8) & 0xFF;
    }

    private static int blue(int argb) {
        return argb & 0xFF;
    }
}
