package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinPromptingGetCredentialsResponse;
import static app.remote.protocol.thin.codec.ProtocolTypes.dataCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.secretStringCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.variableIntCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Three-field sender: a data ByteArray, a variableIntCodec integer, then a string through
 * secretStringCodec, matching the type parameter order.
 */
public class PromptingGetCredentialsResponse extends TripleCodecSender<ByteArray,Integer,String>
{
    public PromptingGetCredentialsResponse(Connection connection)
    {
        super(connection,
              thinPromptingGetCredentialsResponse,
              dataCodec,
              variableIntCodec,
              secretStringCodec);
    }
}
