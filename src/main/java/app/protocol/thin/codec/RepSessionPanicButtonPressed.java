/*
 * Binds thinRepSessionPanicButtonPressed to BaseReader with a single atomCodec field typed as
 * ByteArray.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepSessionPanicButtonPressed extends BaseReader<ByteArray> {
    public RepSessionPanicButtonPressed(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSessionPanicButtonPressed, Codecs.atomCodec);
    }
}
