package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinPromptingGetCredentialsResponse;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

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
