package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends one atom-encoded byte array as thinShellStart.
 */
public class ShellStart extends ThinValueWriter<ByteArray> {
    public ShellStart(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellStart, Codecs.atomCodec);
    }
}
