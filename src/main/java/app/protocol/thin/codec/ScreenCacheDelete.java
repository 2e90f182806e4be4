package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinScreenCacheDelete;
import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Two incoming ByteArrays with different codecs: atomCodec for the first, dataCodec for the
 * second.
 */
public class ScreenCacheDelete extends DualFieldMessage<ByteArray, ByteArray>
{
    public ScreenCacheDelete(Connection connection)
    {
        super(connection, thinScreenCacheDelete, atomCodec, dataCodec);
    }
}
