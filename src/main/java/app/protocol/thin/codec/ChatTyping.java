/*
 * Declares the typing notice as a two-field message written by ThinPairWriter.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.util.List;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Tells members that the rep is typing: the conference (marker-wrapped atom), then the members it
 * goes to (an empty list is everyone), as ChatSimple addresses them.
 */
public class ChatTyping extends ThinPairWriter<ByteArray, List<ByteArray>>
{
	public ChatTyping(final Connection connection)
	{
		// The member list is a var-int count followed by each id as length-prefixed data. An empty
		// list is therefore the single count byte 0.
		super(connection, ThinMessageType.thinChatTyping, new ProtocolAdditionMarkerType<ByteArray>(atomCodec), new ArrayListType<ByteArray>(dataCodec));
	}
}
