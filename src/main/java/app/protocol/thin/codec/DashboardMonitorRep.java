package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepDashboardMonitorRep;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Two-field writer whose fields are both atom-encoded ByteArrays.
 */
public class DashboardMonitorRep extends ThinPairWriter<ByteArray,ByteArray>
{
    public DashboardMonitorRep(Connection connection)
    {
        super(connection, thinRepDashboardMonitorRep, atomCodec, atomCodec);
    }
}
