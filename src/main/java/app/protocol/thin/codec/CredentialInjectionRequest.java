package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepCredentialInjectionRequest;
import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Writer for thinRepCredentialInjectionRequest with a single atom-encoded ByteArray field.
 */
public class CredentialInjectionRequest extends ThinValueWriter<ByteArray>
{
    public CredentialInjectionRequest(Connection connection)
    {
        super(connection, thinRepCredentialInjectionRequest, atomCodec);
    }
}
