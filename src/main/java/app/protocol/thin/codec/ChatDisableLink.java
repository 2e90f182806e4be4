/*
 * Declares the chat link enable message as three fields, encoded by the shared codecs and written
 * by TripleFieldMessage.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Turns a chat link on or off: the enabled flag, the link owner (data), then the conference (a
 * marker-wrapped atom, like the other chat messages).
 */
public class ChatDisableLink extends TripleFieldMessage<Boolean, ByteArray, ByteArray>
{
	public ChatDisableLink(final Connection connection)
	{
		// The codec order is the payload order. The wrapped conference may be null, in which case
		// only its 0 presence byte is written.
		super(connection, ThinMessageType.thinChatDisableLink, booleanCodec, dataCodec, new ProtocolAdditionMarkerType<ByteArray>(atomCodec));
	}
}
