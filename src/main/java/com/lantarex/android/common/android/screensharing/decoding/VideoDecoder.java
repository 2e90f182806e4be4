/*
 * Base for screen-region decoders: subclasses turn encoded bytes into frames and announce each
 * one, with its position, through the shared frames notifier. Finalization calls release after the
 * superclass finalizer, so a subclass's release runs when the object is finalized.
 */
package com.lantarex.android.common.android.screensharing.decoding;

import app.thin.message.ScreenFormat;
import app.thin.frames.ReplyFrame;
import app.util.ByteArray;
import app.util.events.ChangeNotifier3;

public abstract class VideoDecoder {
	public ChangeNotifier3<Integer, Integer, ReplyFrame> frames = new ChangeNotifier3<Integer, Integer, ReplyFrame>();

	public abstract void decode(Integer regionX, Integer regionY, Integer regionWidth, Integer regionHeight, ScreenFormat format, ByteArray encodedData, Boolean keyframe);
	public abstract boolean supportsFormat(ScreenFormat format);
	public abstract void resize(int width, int height);
	protected abstract void release();

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}
}
