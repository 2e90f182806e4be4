package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Reads a single atom-encoded byte array.
 */
public class RepSystemInfoRefused extends BaseReader<ByteArray> {
    public RepSystemInfoRefused(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSystemInfoRefused, Codecs.atomCodec);
    }
}
