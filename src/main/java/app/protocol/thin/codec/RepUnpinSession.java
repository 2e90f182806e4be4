/*
 * Sends an unpin request as two values written back to back by the pair writer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Unpins a session: the session key atom, then a password (may be empty).
 */
public class RepUnpinSession extends ThinPairWriter<ByteArray, String>
{
	public RepUnpinSession(final Connection connection)
	{
		// The password goes through secretStringCodec, even when an empty one is sent.
		super(connection, ThinMessageType.thinRepUnpinSession, atomCodec, secretStringCodec);
	}
}
