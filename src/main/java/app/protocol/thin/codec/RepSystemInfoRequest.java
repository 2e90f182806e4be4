package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends one atom-encoded byte array as thinRepSystemInfoRequest.
 */
public class RepSystemInfoRequest extends ThinValueWriter<ByteArray> {
    public RepSystemInfoRequest(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSystemInfoRequest, Codecs.atomCodec);
    }
}
