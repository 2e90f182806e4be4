/*
 * Sends thinRepEndSession through ThinPairWriter, encoding an atomCodec value first and then a
 * boolean into one payload.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepEndSession extends ThinPairWriter<ByteArray, Boolean> {
    public RepEndSession(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepEndSession, Codecs.atomCodec, Codecs.booleanCodec);
    }
}
