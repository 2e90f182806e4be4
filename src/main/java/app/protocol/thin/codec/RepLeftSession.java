/*
 * Reads a left-session notice whose whole payload is one atom, through the single-value reader.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The rep left the session with this atom.
 */
public class RepLeftSession extends BaseReader<ByteArray>
{
	public RepLeftSession(final Connection connection)
	{
		// Mirrors RepJoinedSession; only the message type differs.
		super(connection, ThinMessageType.thinRepLeftSession, atomCodec);
	}
}
