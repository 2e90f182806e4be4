package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepJumpItemSearch;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Two-field writer. The ByteArray uses dataCodec, not atomCodec, and is followed by a string.
 */
public class JumpItemSearch extends ThinPairWriter<ByteArray, String>
{
    public JumpItemSearch(Connection connection)
    {
        super(connection, thinRepJumpItemSearch, dataCodec, stringCodec);
    }
}
