/*
 * Declares the chat flush message as three fields, encoded in turn by the shared codecs.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The pending messages of a conference are complete: the conference (marker-wrapped atom), a
 * var-int, then a data field.
 */
public class ChatFlush extends TripleFieldMessage<ByteArray, Integer, ByteArray>
{
	public ChatFlush(final Connection connection)
	{
		// On the wire this is the presence byte and conference, then the var int, then
		// length-prefixed data. A null conference writes just the 0 byte.
		super(connection, ThinMessageType.thinChatFlush, new ProtocolAdditionMarkerType<ByteArray>(atomCodec), variableIntCodec, dataCodec);
	}
}
