package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinChatStatus;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.util.ByteArray;

/**
 * Two incoming atoms. Only the second is wrapped in ProtocolAdditionMarkerType.
 */
public class ChatStatus extends DualFieldMessage<ByteArray, ByteArray>
{
    public ChatStatus(Connection connection)
    {
        super(connection, thinChatStatus, atomCodec, new ProtocolAdditionMarkerType<ByteArray>(atomCodec));
    }
}
