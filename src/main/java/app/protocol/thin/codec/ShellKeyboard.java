package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sends two atom-encoded byte arrays followed by one string.
 */
public class ShellKeyboard extends TripleCodecSender<ByteArray, ByteArray, String> {
    public ShellKeyboard(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellKeyboard, Codecs.atomCodec, Codecs.atomCodec, Codecs.stringCodec);
    }
}
