package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends two atom-encoded byte arrays as thinShellStop.
 */
public class ShellStop extends ThinPairWriter<ByteArray, ByteArray> {
    public ShellStop(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellStop, Codecs.atomCodec, Codecs.atomCodec);
    }
}
