package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepSessionCloseHelperInfo;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Writer for thinRepSessionCloseHelperInfo, with one atom-encoded ByteArray field.
 */
public class SessionCloseHelperInfo extends ThinValueWriter<ByteArray>
{
    public SessionCloseHelperInfo(Connection connection)
    {
        super(connection, thinRepSessionCloseHelperInfo, atomCodec);
    }
}
