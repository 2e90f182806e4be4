package app.protocol.thin.codec;

import static app.remote.protocol.thin.codec.ProtocolTypes.atomCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.booleanCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.dataCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.stringCodec;

import java.util.List;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.remote.protocol.thin.codec.ProtocolTypes.ArrayListType;
import app.remote.protocol.thin.codec.ProtocolTypes.ProtocolAdditionMarkerType;
import app.util.ByteArray;

/**
 * Four-field sender. Codec order matches the type parameters: boolean, string, marker-wrapped
 * atom, then an ArrayListType list whose elements use dataCodec.
 */
public class ChatSimple extends QuadCodecSender<Boolean,String,ByteArray,List<ByteArray>>
{
    public ChatSimple(Connection connection)
    {
        super(connection,
              ThinMessageType.thinChatSimple,
              booleanCodec, stringCodec, new ProtocolAdditionMarkerType<ByteArray>(atomCodec),
              new ArrayListType<ByteArray>(dataCodec));
    }
}
