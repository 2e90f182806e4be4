package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinPromptingGetCredentials;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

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
