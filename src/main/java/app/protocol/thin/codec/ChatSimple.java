package app.protocol.thin.codec;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;

import java.util.List;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.ArrayListType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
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
