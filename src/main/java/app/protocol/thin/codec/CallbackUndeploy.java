package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepCallbackUndeploy;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Writer for thinRepCallbackUndeploy. Its only field is an atom-encoded ByteArray.
 */
public class CallbackUndeploy extends ThinValueWriter<ByteArray>
{
    public CallbackUndeploy(Connection connection)
    {
        super(connection, thinRepCallbackUndeploy, atomCodec);
    }
}
