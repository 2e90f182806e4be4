package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Both numbers use the u32 codec, not var ints, and ShellScrollPositionSync shares this layout.
 */
public class ShellSetScrollPosition extends QuadCodecSender<ByteArray, ByteArray, Integer, Integer> {
    public ShellSetScrollPosition(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellSetScrollPosition, Codecs.atomCodec, Codecs.atomCodec, Codecs.u32Codec, Codecs.u32Codec);
    }
}
