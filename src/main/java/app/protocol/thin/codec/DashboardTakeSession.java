package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepDashboardTakeSession;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Writer for thinRepDashboardTakeSession holding one atom-encoded ByteArray.
 */
public class DashboardTakeSession extends ThinValueWriter<ByteArray>
{
    public DashboardTakeSession(Connection connection)
    {
        super(connection, thinRepDashboardTakeSession, atomCodec);
    }
}
