package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends an atom-encoded byte array followed by a boolean.
 */
public class ScreenStartSharing extends ThinPairWriter<ByteArray, Boolean> {
    public ScreenStartSharing(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenStartSharing, Codecs.atomCodec, Codecs.booleanCodec);
    }
}
