package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinScreenGetUpdates;
import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * The boolean comes before the atom here; the other pair writers in this package put the ByteArray
 * first.
 */
public class ScreenGetUpdates extends ThinPairWriter<Boolean, ByteArray>
{
    public ScreenGetUpdates(Connection connection)
    {
        super(connection, thinScreenGetUpdates,
              booleanCodec, atomCodec);
    }

    /**
     * Logging switch turned off for this message.
     */
    @Override
    protected boolean shouldLog() { return false; }
}
