/*
 * Decodes thinScreenFormat64 regions through a native decoder referenced by nativeHandle. The
 * native decoder is sized to the whole frame: resize recreates it only when the size changes,
 * closing the old one first, and decode sizes it from the first region when no size has been set
 * yet. Each decode fills a fresh int array for the region and fires it at the region position.
 */
package com.lantarex.android.common.android.screensharing.decoding;

import app.thin.message.ScreenFormat;
import app.thin.frames.ReplyFrame;
import app.util.ByteArray;
import app.geometry.IntPoint;

public class Vp9Decoder extends VideoDecoder {
	private long nativeHandle;
	private IntPoint frameSize;

	public Vp9Decoder() {
		frameSize = new IntPoint(0, 0);
	}

	@Override
	public void decode(Integer regionX, Integer regionY, Integer regionWidth, Integer regionHeight, ScreenFormat format, ByteArray encodedData, Boolean keyframe) {
		if (frameSize.isAt(0, 0)) {
			resize(regionWidth.intValue(), regionHeight.intValue());
		}

		int[] frame = new int[regionWidth.intValue() * regionHeight.intValue()];

		nativeDecode(nativeHandle, encodedData.getBytes(), encodedData.size(), frameSize.x, frameSize.y, frame, regionX, regionY, regionWidth, regionHeight);
		frames.fire(regionX, regionY, new ReplyFrame(regionWidth, regionHeight, frame));
	}

	@Override
	protected void release() {
		if (nativeHandle != 0) {
			nativeClose(nativeHandle);
		}

		// Zeroing the handle after closing stops a later release, such as the one from finalize,
		// from closing it a second time.
		nativeHandle = 0;
	}

	@Override
	public void resize(int width, int height) {
		if (!frameSize.isAt(width, height)) {
			release();

			nativeHandle = nativeInit(width, height);
			frameSize = new IntPoint(width, height);
		}
	}

	@Override
	public boolean supportsFormat(ScreenFormat format) {
		return format.getCode() == ScreenFormat.thinScreenFormat64.getCode();
	}

	private static native long nativeInit(int width, int height);
	private static native void nativeDecode(long handle, byte[] data, int dataLen, int frameWidth, int frameHeight, int[] frame, int regionX, int regionY, int regionWidth, int regionHeight);
	private static native void nativeClose(long handle);

	static {
		System.loadLibrary("vp9_decoding");
	}
}
