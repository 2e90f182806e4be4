package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Shares thinShellSetTerminalSize and its four-field layout with ShellSetTerminalSize.
 */
public class ShellTerminalSizeSync extends QuadFieldMessage<ByteArray, ByteArray, Integer, Integer> {
    public ShellTerminalSizeSync(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellSetTerminalSize, Codecs.atomCodec, Codecs.atomCodec, Codecs.u32Codec, Codecs.u32Codec);
    }
}
