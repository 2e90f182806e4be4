/*
 * Reads a pin answer that needs a choice as four fields decoded in order by the quad base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Answer to RepPinSession that needs a choice: the session atom, a message, then the states for yes
 * and no (var ints).
 */
public class RepPinSessionResponse extends QuadFieldMessage<ByteArray, String, Integer, Integer>
{
	public RepPinSessionResponse(final Connection connection)
	{
		// Both trailing var ints decode to Integer; the one picked is the state to pass in the
		// next RepPinSession write.
		super(connection, ThinMessageType.thinRepPinSessionResponse, atomCodec, stringCodec, variableIntCodec, variableIntCodec);
	}
}
