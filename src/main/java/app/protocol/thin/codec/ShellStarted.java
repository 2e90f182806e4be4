package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Two atoms, a boolean, then a string, decoded in that order.
 */
public class ShellStarted extends QuadFieldMessage<ByteArray, ByteArray, Boolean, String> {
    public ShellStarted(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellStarted, Codecs.atomCodec, Codecs.atomCodec, Codecs.booleanCodec, Codecs.stringCodec);
    }
}
