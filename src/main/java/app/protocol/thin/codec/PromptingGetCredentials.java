package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinPromptingGetCredentials;
import static app.remote.protocol.thin.codec.ProtocolTypes.dataCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.stringCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.variableIntCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Four incoming fields: a data ByteArray, a variableIntCodec integer, then two strings, decoded in
 * that order.
 */
public class PromptingGetCredentials extends QuadFieldMessage<ByteArray, Integer, String, String>
{
    public PromptingGetCredentials(Connection connection)
    {
        super(connection, thinPromptingGetCredentials, dataCodec, variableIntCodec, stringCodec, stringCodec);
    }
}
