package app.protocol.thin.codec;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.util.ByteArray;

/**
 * Three-field incoming message: an atom wrapped in ProtocolAdditionMarkerType, a plain atom, then
 * a variableIntCodec integer, decoded in that order.
 */
public class ChatMemberTypingMessage extends TripleFieldMessage<ByteArray, ByteArray, Integer>
{
    public ChatMemberTypingMessage(Connection connection)
    {
        super(connection,
              ThinMessageType.thinChatMemberIsTyping,
              new ProtocolAdditionMarkerType<ByteArray>(atomCodec),
              atomCodec,
              variableIntCodec);
    }
}
