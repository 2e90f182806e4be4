/*
 * Decodes palette and run-length coded screen regions into int pixel frames, for every format
 * except thinScreenFormat64. decode handles an optional one-byte stream header, which may switch
 * the rest of the stream to inflation, then cuts the region into strips 64 rows high. decodeBlock
 * decodes each strip as tiles 64 columns wide through a scratch array. Every strip is fired
 * separately at its own position.
 */
package com.lantarex.android.common.android.screensharing.decoding;

import app.thin.message.ScreenFormat;
import app.thin.frames.ReplyFrame;
import app.util.ByteArray;
import app.util.Logger;
import app.codec.io.ColorInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class CompressedDecoder extends VideoDecoder {
	@Override
	public boolean supportsFormat(ScreenFormat format) {
		return format.getCode() != ScreenFormat.thinScreenFormat64.getCode();
	}

	@Override
	public void decode(Integer regionX, Integer regionY, Integer regionWidth, Integer regionHeight, ScreenFormat format, ByteArray encodedData, Boolean keyframe) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(encodedData.getBytes());
			InputStream is = bais;

			// Only an explicit false skips the header byte; a null keyframe is treated like a
			// keyframe and the header is read.
			if ((keyframe != null) && !keyframe.booleanValue()) {
				// no stream header
			} else {
				int check = bais.read();

				switch (check) {
				case 192:
					break;
				// 193 is followed by a four-byte little-endian size; bytes 00 10 00 00 give 4096,
				// which is under the limit, so the rest of the stream is inflated.
				case 193:
					byte[] sizeBuffer = new byte[4];
					bais.read(sizeBuffer);

					ByteBuffer buf = ByteBuffer.wrap(sizeBuffer);
					buf.order(ByteOrder.LITTLE_ENDIAN);
					int size = buf.getInt();

					if (size > 10000000) {
						// treat as uncompressed
					} else {
						is = new InflaterInputStream(is, new Inflater());
					}

					break;
				default:
					// Any other first byte is pixel data: with no mark set, reset returns the
					// ByteArrayInputStream to its start, so that byte is read again.
					bais.reset();
				}
			}

			// create ColorInputStream
			ColorInputStream cin = new ColorInputStream(is);

			// decode image blocks
			for (int y = 0; y < regionHeight; y += 64) {
				// The last strip takes the remainder, so a region 150 rows high gives strips of
				// 64, 64 and 22 rows.
				int blockHeight = (y + 64) > regionHeight ? regionHeight - y : 64;
				ReplyFrame frame = decodeBlock(y, regionWidth, blockHeight, format, cin);

				frames.fire(regionX, regionY + y, frame);
			}

			cin.close();
		} catch (IOException e) {
			Logger.logError(this, e);
		}
	}

	private ReplyFrame decodeBlock(int top, int regWidth, int regHeight, ScreenFormat format, ColorInputStream cin) throws IOException {
		final int REPEAT_MASK = 0x80;
		final int COLOR_COUNT_MASK = 0x7f;

		final int[] colors = new int[128];
		int[] block = new int[4096];

		int[] frame = new int[regWidth * regHeight];
		int left = 0;

		for (int x = 0; x < regWidth; x += 64) {
			int blockWidth = (x + 64) > regWidth ? regWidth - x : 64;
			left += blockWidth;

			int pixelNum = blockWidth * regHeight;
			// Tile header byte: the top bit selects run-length coding and the low seven bits give
			// the palette size, so 0x83 means runs over a three-colour palette.
			int n = cin.readUnsignedByte();
			boolean sameColorRepeated = (n & REPEAT_MASK) != 0;
			int colorCount = (n & COLOR_COUNT_MASK);

			if (colorCount > 0) {
				for (int i = 0; i < colorCount; i++) {
					colors[i] = cin.readColor(format.getCode());
				}
			}

			// zvolíme nejvhodǹější metodu dekódování
			switch (colorCount) {
			case 0:
				int color;

				// Runs of literal colours: each colour is followed by a length in which every 255
				// byte adds 255 and reads on, plus one, so bytes 255 then 10 give 1 + 255 + 10 =
				// 266 pixels.
				if (sameColorRepeated) {
					int pos = 0;
					int repCount;

					do {
						color = cin.readColor(format.getCode());
						repCount = cin.readUnsignedByte();

						int add = 1;

						while (repCount == 255) {
							add += 255;
							repCount = cin.readUnsignedByte();
						}

						repCount += add;

						if ((pos + repCount) > pixelNum) {
							repCount = pixelNum - pos;
						}

						Arrays.fill(block, pos, pos + repCount, color);
						pos += repCount;
					} while (pos < pixelNum);
				} else {
					block = cin.readColors(format.getCode(), pixelNum);
				}
				break;
			case 1:
				// jednobarevné bloky
				Arrays.fill(block, 0, pixelNum, colors[0]);
				break;
			default:
				// Palette runs: an index byte under 128 is one pixel; with the top bit set, the
				// index is the byte minus 128 and a length follows, coded like literal runs, so
				// 0x82 then 4 paints colour 2 five times.
				if (sameColorRepeated) {
					int pos = 0;
					int index, repCount;

					do {
						index = cin.readUnsignedByte();

						if (index > 127) {
							repCount = 0;
							index -= 128;
							n = cin.readUnsignedByte();

							while (n == 255) {
								repCount += 255;
								n = cin.readUnsignedByte();
							}

							repCount += n;
							repCount++;
						} else {
							repCount = 1;
						}

						if ((pos + repCount) > pixelNum) {
							repCount = pixelNum - pos;
						}

						Arrays.fill(block, pos, pos + repCount, colors[index]);
						pos += repCount;
					} while (pos < pixelNum);
					break;
				}

				// nastavíme optimální délku indexu barvy
				int indexLength = 8;

				if (colorCount <= 2) {
					indexLength = 1;
				} else if (colorCount <= 4) {
					indexLength = 2;
				} else if (colorCount <= 16) {
					indexLength = 4;
				}

				int pos = 0;
				// Keeps the low indexLength bits: for 2 bits, (1020 & 127) ^ 127 = 124 ^ 127 = 3;
				// for 8 bits the mask is 127.
				int indexMask = ((255 << indexLength) & 127) ^ 127;

				for (int i = 0; i < regHeight; i++) {
					int shiftLength = 0;
					n = 0;

					for (int j = 0; j < blockWidth; j++) {
						// načteme další bajt, pokud je to nutné
						if (shiftLength == 0) {
							n = cin.readUnsignedByte();
							shiftLength = 8;
						}

						// zkopírujeme barvu
						shiftLength -= indexLength;
						// Indices come from the high bits first, and every row starts on a fresh
						// byte; with 2-bit indices the byte 0xE4 yields 3, 2, 1, 0.
						int index = (n >> shiftLength) & indexMask;
						block[pos] = colors[index];
						pos++;
					}
				}
			}

			// kopírujeme blok řádek po řádku
			for (int i = 0; i < regHeight; i++) {
				System.arraycopy(block, i * blockWidth, frame, i * regWidth + x, blockWidth);
			}
		}

		return new ReplyFrame(left, regHeight, frame);
	}

	@Override
	protected void release() {}
	@Override
	public void resize(int width, int height) {}
}
