/*
 * Sends a pin request as four values, written in order by QuadCodecSender.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Pins a session to a Jump Group: the session key atom, the group (data), a password and a state
 * (var int, 0 first, then the answer to RepPinSessionResponse).
 */
public class RepPinSession extends QuadCodecSender<ByteArray, ByteArray, String, Integer>
{
	public RepPinSession(final Connection connection)
	{
		// secretStringCodec encodes the password; it stays third, after the group and before the
		// var int state.
		super(connection, ThinMessageType.thinRepPinSession, atomCodec, dataCodec, secretStringCodec, variableIntCodec);
	}
}
