package standin;

import app.thin.message.ScreenFormat;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The tile format that the app's CompressedDecoder reads, for the formats 2, 8, 16 and 24 (the
 * format's code is its colour depth):
 * <ul>
 * <li>With a stream header (keyframe true) the data starts with 192 (the tiles follow as they
 * are) or 193, the size of the tiles as a little-endian int32, then the tiles zlib-compressed
 * (used when that is smaller). Without a header the tiles start at once.</li>
 * <li>The rectangle is cut into bands of 64 rows, each band into tiles of 64 columns (the last
 * ones smaller); tiles go band by band, left to right. A tile starts with one byte: bit 7 "runs",
 * bits 0-6 the number of palette colours, then that many colours.</li>
 * <li>0 colours: the pixels as colours, row by row (runs: colour, then run length - 1 as bytes of
 * 255 and a last byte below 255). 1 colour: the whole tile is that colour. 2 to 127: palette
 * indices, either packed (1, 2, 4 or 8 bits for at most 2, 4, 16 or 127 colours, the first pixel
 * in the high bits, each row starting a new byte) or runs (an index below 128 is one pixel;
 * 128 + index is followed by run length - 1 as above).</li>
 * <li>A colour: format 2 one byte, a grey level 0 to 3; format 8 one byte RRRGGGBB; format 16 two
 * bytes, little-endian RRRRRGGGGGGBBBBB; format 24 three bytes blue, green, red.</li>
 * </ul>
 * Each tile is written the shortest of the ways it can be.
 */
public class TileEncoder implements ScreenEncoder {
    private final ScreenFormat format;

    public TileEncoder(ScreenFormat format) {
        if (format == ScreenFormat.thinScreenFormat64) {
            throw new IllegalArgumentException("Tiles carry the formats 2, 8, 16 and 24");
        }
        this.format = format;
    }

    @Override
    public ScreenFormat getFormat() {
        return format;
    }

    @Override
    public byte[] encode(int[] argb, int stride, int x, int y, int width, int height, boolean keyframe) {
        ByteArrayOutputStream tiles = new ByteArrayOutputStream();
        for (int top = 0; top < height; top += 64) {
            int rows = Math.min(64, height - top);
            for (int left = 0; left < width; left += 64) {
                int columns = Math.min(64, width - left);
                int[] tile = new int[rows * columns];
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++) {
                        tile[row * columns + column] = value(argb[(y + top + row) * stride + x + left + column]);
                    }
                }
                tile(tiles, tile, columns, rows);
            }
        }
        byte[] data = tiles.toByteArray();
        if (!keyframe) {
            return data;
        }
        byte[] compressed = deflate(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (compressed.length + 5 < data.length + 1) {
            out.write(193);
            out.write(data.length);
            out.write(data.length >> 8);
            out.write(data.length >> 16);
            out.write(data.length >> 24);
            out.write(compressed, 0, compressed.length);
        } else {
            out.write(192);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private void tile(ByteArrayOutputStream out, int[] tile, int columns, int rows) {
        Map<Integer, Integer> palette = new LinkedHashMap<>();
        for (int value : tile) {
            if (!palette.containsKey(value)) {
                if (palette.size() == 127) {
                    palette = null;
                    break;
                }
                palette.put(value, palette.size());
            }
        }
        if (palette != null && palette.size() == 1) {
            out.write(1);
            color(out, tile[0]);
            return;
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ByteArrayOutputStream runs = new ByteArrayOutputStream();
        if (palette == null) {
            plain.write(0);
            runs.write(0x80);
            for (int value : tile) {
                color(plain, value);
            }
            for (int i = 0; i < tile.length; ) {
                int run = run(tile, i);
                color(runs, tile[i]);
                length(runs, run);
                i += run;
            }
        } else {
            int count = palette.size();
            plain.write(count);
            runs.write(0x80 | count);
            for (int value : palette.keySet()) {
                color(plain, value);
                color(runs, value);
            }
            int bits = count <= 2 ? 1 : count <= 4 ? 2 : count <= 16 ? 4 : 8;
            for (int row = 0; row < rows; row++) {
                int current = 0;
                int used = 0;
                for (int column = 0; column < columns; column++) {
                    current = current << bits | palette.get(tile[row * columns + column]);
                    used += bits;
                    if (used == 8) {
                        plain.write(current);
                        current = 0;
                        used = 0;
                    }
                }
                if (used > 0) {
                    plain.write(current << (8 - used));
                }
            }
            for (int i = 0; i < tile.length; ) {
                int run = run(tile, i);
                int index = palette.get(tile[i]);
                if (run == 1) {
                    runs.write(index);
                } else {
                    runs.write(0x80 | index);
                    length(runs, run);
                }
                i += run;
            }
        }
        ByteArrayOutputStream shorter = runs.size() < plain.size() ? runs : plain;
        out.write(shorter.toByteArray(), 0, shorter.size());
    }

    private static int run(int[] tile, int start) {
        int end = start + 1;
        while (end < tile.length && tile[end] == tile[start]) {
            end++;
        }
        return end - start;
    }

    /** A run length: length - 1 as bytes of 255 and a last byte below 255. */
    private static void length(ByteArrayOutputStream out, int run) {
        int rest = run - 1;
        while (rest >= 255) {
            out.write(255);
            rest -= 255;
        }
        out.write(rest);
    }

    /** The colour as the format's value (see the class comment). */
    private int value(int argb) {
        int r = argb >> 16 & 0xff;
        int g = argb >> 8 & 0xff;
        int b = argb & 0xff;
        switch (format) {
            case thinScreenFormat2:
                return Math.round((r * 299 + g * 587 + b * 114) / 1000f * 3 / 255);
            case thinScreenFormat8:
                return (r >> 5) << 5 | (g >> 5) << 2 | b >> 6;
            case thinScreenFormat16:
                return (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
            default:
                return argb & 0xffffff;
        }
    }

    private void color(ByteArrayOutputStream out, int value) {
        switch (format) {
            case thinScreenFormat2:
            case thinScreenFormat8:
                out.write(value);
                break;
            case thinScreenFormat16:
                out.write(value);
                out.write(value >> 8);
                break;
            default:
                out.write(value);
                out.write(value >> 8);
                out.write(value >> 16);
        }
    }

    /** How a colour looks on the rep's side in this format (its value widened back to 8 bits a channel). */
    public static int shown(int argb, ScreenFormat format) {
        int r = argb >> 16 & 0xff;
        int g = argb >> 8 & 0xff;
        int b = argb & 0xff;
        switch (format) {
            case thinScreenFormat2: {
                int grey = new TileEncoder(format).value(argb) * 0x55;
                return 0xff000000 | grey << 16 | grey << 8 | grey;
            }
            case thinScreenFormat8:
                r = widen(r >> 5, 3);
                g = widen(g >> 5, 3);
                b = widen(b >> 6, 2);
                break;
            case thinScreenFormat16:
                r = widen(r >> 3, 5);
                g = widen(g >> 2, 6);
                b = widen(b >> 3, 5);
                break;
            default:
                break;
        }
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int widen(int value, int bits) {
        int wide = 0;
        for (int shift = 8 - bits; shift > -bits; shift -= bits) {
            wide |= shift >= 0 ? value << shift : value >> -shift;
        }
        return wide & 0xff;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "tiles, format " + format.getCode();
    }
}
