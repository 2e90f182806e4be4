/*
 * Sends a take-session request whose whole payload is one atom-encoded value.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Takes (accepts) the waiting session with this atom.
 */
public class RepTakeSession extends ThinValueWriter<ByteArray>
{
	public RepTakeSession(final Connection connection)
	{
		// atomCodec is the only codec, so the payload holds just the session atom.
		super(connection, ThinMessageType.thinRepTakeSession, atomCodec);
	}
}
