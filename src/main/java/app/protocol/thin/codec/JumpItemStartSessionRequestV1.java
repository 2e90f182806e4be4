package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepJumpItemStartSessionRequestV1;
import static app.protocol.thin.codec.Codecs.dataCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * A single data-encoded ByteArray. V0 instead sends a data value, a secretStringCodec string and a
 * boolean as separate fields.
 */
public class JumpItemStartSessionRequestV1 extends ThinValueWriter<ByteArray>
{
    public JumpItemStartSessionRequestV1(Connection connection)
    {
        super(connection,
              thinRepJumpItemStartSessionRequestV1,
              dataCodec);
    }
}
