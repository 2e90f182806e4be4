/*
 * Reads a session-moved notice as two fields decoded in order by the dual base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A session moved to another queue: the session atom, then the queue atom.
 */
public class RepSessionMoved extends DualFieldMessage<ByteArray, ByteArray>
{
	public RepSessionMoved(final Connection connection)
	{
		// Both fields use atomCodec, so only their position tells the session from the queue.
		super(connection, ThinMessageType.thinRepSessionMoved, atomCodec, atomCodec);
	}
}
