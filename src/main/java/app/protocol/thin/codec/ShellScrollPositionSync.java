package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Uses thinShellSetScrollPosition with the same four-field layout as ShellSetScrollPosition.
 */
public class ShellScrollPositionSync extends QuadFieldMessage<ByteArray, ByteArray, Integer, Integer> {
    public ShellScrollPositionSync(Connection thinClient) {
        super(thinClient, ThinMessageType.thinShellSetScrollPosition, Codecs.atomCodec, Codecs.atomCodec, Codecs.u32Codec, Codecs.u32Codec);
    }
}
