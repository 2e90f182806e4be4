/*
 * Reads one session note as four fields decoded in order by the quad base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A note of a session: the session atom, the note id (var int), its type and its text.
 */
public class RepSessionNoteAdded extends QuadFieldMessage<ByteArray, Integer, String, String>
{
	public RepSessionNoteAdded(final Connection connection)
	{
		// The var int note id sits between the atom and the two strings; the type string comes
		// before the text.
		super(connection, ThinMessageType.thinRepSessionNoteAdded, atomCodec, variableIntCodec, stringCodec, stringCodec);
	}
}
