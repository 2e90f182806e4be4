package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * An atom-encoded byte array followed by a string.
 */
public class ScreenSpecialAction extends ThinPairWriter<ByteArray, String> {
    public ScreenSpecialAction(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenSpecialAction, Codecs.atomCodec, Codecs.stringCodec);
    }
}
