/*
 * Sends a notes request whose whole payload is one atom-encoded value, through the single-value
 * writer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks for the notes of the session with this atom (answered by RepSessionNoteAdded).
 */
public class RepSessionNotesRequest extends ThinValueWriter<ByteArray>
{
	public RepSessionNotesRequest(final Connection connection)
	{
		// atomCodec is the only codec, so the payload holds just the session atom.
		super(connection, ThinMessageType.thinRepSessionNotesRequest, atomCodec);
	}
}
