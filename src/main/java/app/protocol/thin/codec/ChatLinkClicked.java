/*
 * Declares the link click report as a two-field message written by ThinPairWriter.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Reports a click on a chat link: the link owner (data), then the conference (marker-wrapped atom).
 */
public class ChatLinkClicked extends ThinPairWriter<ByteArray, ByteArray>
{
	public ChatLinkClicked(final Connection connection)
	{
		// The owner is written first, then the optional conference. A null conference writes a
		// single 0 presence byte.
		super(connection, ThinMessageType.thinChatLinkClicked, dataCodec, new ProtocolAdditionMarkerType<ByteArray>(atomCodec));
	}
}
