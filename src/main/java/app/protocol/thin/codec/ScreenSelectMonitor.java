package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * The first field is atom-encoded and the second uses the data codec.
 */
public class ScreenSelectMonitor extends ThinPairWriter<ByteArray, ByteArray> {
    public ScreenSelectMonitor(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenSelectMonitor, Codecs.atomCodec, Codecs.dataCodec);
    }
}
