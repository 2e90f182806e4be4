package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepSessionActivateHelperInfo;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Writer for thinRepSessionActivateHelperInfo. It carries one atom-encoded ByteArray value.
 */
public class SessionActivateHelperInfo extends ThinValueWriter<ByteArray>
{
    public SessionActivateHelperInfo(Connection connection)
    {
        super(connection, thinRepSessionActivateHelperInfo, atomCodec);
    }
}
