/*
 * Reads the answer to an unpin request as three fields decoded in order by the triple base
 * message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Answer to RepUnpinSession: the session atom, a message, then whether a password is required.
 */
public class RepUnpinSessionResponse extends TripleFieldMessage<ByteArray, String, Boolean>
{
	public RepUnpinSessionResponse(final Connection connection)
	{
		// The closing boolean tells whether the next RepUnpinSession has to carry a password.
		super(connection, ThinMessageType.thinRepUnpinSessionResponse, atomCodec, stringCodec, booleanCodec);
	}
}
