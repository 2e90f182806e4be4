/*
 * Static helper for messages that decode fields themselves; readAtom hands the work to the
 * stream's readBytes.
 */
package app.protocol.thin.codec;

import app.codec.io.CompressedInputStream;

import java.io.IOException;

/** Reads fields that messages parse by hand. */
public class ThinListReader
{
	/** An atom: vint byte count, then the bytes (as Codecs.atomCodec writes it). */
	public static byte[] readAtom(CompressedInputStream in) throws IOException
	{
		return in.readBytes();
	}
}
