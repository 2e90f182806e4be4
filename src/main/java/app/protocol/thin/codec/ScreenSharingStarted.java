package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * An atom-encoded byte array followed by a boolean flag.
 */
public class ScreenSharingStarted extends DualFieldMessage<ByteArray, Boolean> {
    public ScreenSharingStarted(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenSharingStarted, Codecs.atomCodec, Codecs.booleanCodec);
    }
}
