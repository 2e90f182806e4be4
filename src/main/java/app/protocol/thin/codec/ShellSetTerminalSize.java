package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Sizes use the u32 codec, and ShellTerminalSizeSync shares this message type and layout.
 */
public class ShellSetTerminalSize extends QuadCodecSender<ByteArray, ByteArray, Integer, Integer> {
    public ShellSetTerminalSize(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellSetTerminalSize, Codecs.atomCodec, Codecs.atomCodec, Codecs.u32Codec, Codecs.u32Codec);
    }
}
