package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Reads a single atom-encoded byte array.
 */
public class RepSystemInfoCategoryFlush extends BaseReader<ByteArray> {
    public RepSystemInfoCategoryFlush(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSystemInfoCategoryFlush, Codecs.atomCodec);
    }
}
