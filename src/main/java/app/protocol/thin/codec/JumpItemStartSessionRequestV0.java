package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepJumpItemStartSessionRequestV0;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Three-field sender: a data ByteArray, a string encoded with secretStringCodec instead of
 * stringCodec, and a boolean.
 */
public class JumpItemStartSessionRequestV0 extends TripleCodecSender<ByteArray,String,Boolean>
{
    public JumpItemStartSessionRequestV0(Connection connection)
    {
        super(connection,
              thinRepJumpItemStartSessionRequestV0,
              dataCodec,
              secretStringCodec,
              booleanCodec);
    }
}
