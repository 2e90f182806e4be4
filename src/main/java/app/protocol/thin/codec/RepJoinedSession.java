/*
 * Reads a joined-session notice whose whole payload is one atom, through the single-value reader.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The rep joined the session with this atom.
 */
public class RepJoinedSession extends BaseReader<ByteArray>
{
	public RepJoinedSession(final Connection connection)
	{
		// Pairs with RepLeftSession, which reads its atom the same way.
		super(connection, ThinMessageType.thinRepJoinedSession, atomCodec);
	}
}
