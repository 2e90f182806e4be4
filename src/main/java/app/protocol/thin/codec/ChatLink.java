/*
 * Declares a four-field chat link message over QuadFieldMessage, with each field encoded by a
 * shared codec.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A link posted in a chat: its text, its owner (data), the URL, then the conference (marker-wrapped
 * atom).
 */
public class ChatLink extends QuadFieldMessage<String, ByteArray, String, ByteArray>
{
	public ChatLink(final Connection connection)
	{
		// Each of the two strings is a var-int byte count plus UTF-8. The conference comes last
		// and may be null.
		super(connection, ThinMessageType.thinChatLink, stringCodec, dataCodec, stringCodec, new ProtocolAdditionMarkerType<ByteArray>(atomCodec));
	}
}
