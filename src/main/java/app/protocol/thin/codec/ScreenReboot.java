package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends an atom-encoded byte array and a boolean as thinScreenReboot.
 */
public class ScreenReboot extends ThinPairWriter<ByteArray, Boolean> {
    public ScreenReboot(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenReboot, Codecs.atomCodec, Codecs.booleanCodec);
    }
}
