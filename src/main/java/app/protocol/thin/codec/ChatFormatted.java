/*
 * Declares a five-field formatted chat message over QuintFieldMessage, each field encoded in turn
 * by a shared codec.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A chat message: flags and style index (var ints), the text, the conference (marker-wrapped atom)
 * and a trailing var int.
 */
public class ChatFormatted extends QuintFieldMessage<Integer, Integer, String, ByteArray, Integer>
{
	public ChatFormatted(final Connection connection)
	{
		// The conference sits fourth, between the text and the trailing var int. Its presence byte
		// therefore follows the string's bytes.
		super(connection, ThinMessageType.thinChatFormatted, variableIntCodec, variableIntCodec, stringCodec, new ProtocolAdditionMarkerType<ByteArray>(atomCodec), variableIntCodec);
	}
}
