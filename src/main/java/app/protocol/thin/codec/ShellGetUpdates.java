package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends two atom-encoded byte arrays as a thinShellGetUpdates message.
 */
public class ShellGetUpdates extends ThinPairWriter<ByteArray, ByteArray> {
    public ShellGetUpdates(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellGetUpdates, Codecs.atomCodec, Codecs.atomCodec);
    }
}
