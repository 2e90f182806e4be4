package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinScreenUpdateNSTVCopyRect;
import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Seven incoming fields: one atom followed by six variableIntCodec integers.
 */
public class ScreenUpdateCopyRect extends Read7Handler<ByteArray,Integer,Integer,Integer,Integer,Integer,Integer>
{
    public ScreenUpdateCopyRect(Connection connection)
    {
        super(connection, thinScreenUpdateNSTVCopyRect,
                atomCodec, variableIntCodec, variableIntCodec, variableIntCodec,
                variableIntCodec, variableIntCodec, variableIntCodec);
    }

    /**
     * Turns off the inherited logging switch for this message type only.
     */
    @Override
    protected boolean isVerbose()
    {
        return false;
    }
}
