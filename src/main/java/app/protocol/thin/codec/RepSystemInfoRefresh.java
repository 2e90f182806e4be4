package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * An atom-encoded byte array followed by one encoded with the data codec.
 */
public class RepSystemInfoRefresh extends ThinPairWriter<ByteArray, ByteArray> {
    public RepSystemInfoRefresh(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSystemInfoRefresh, Codecs.atomCodec, Codecs.dataCodec);
    }
}
