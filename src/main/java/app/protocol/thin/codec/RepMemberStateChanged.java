/*
 * Binds thinRepMemberStateChanged to TripleFieldMessage with two atomCodec ByteArray fields
 * followed by a boolean.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepMemberStateChanged extends TripleFieldMessage<ByteArray, ByteArray, Boolean> {
    public RepMemberStateChanged(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepMemberStateChanged, Codecs.atomCodec, Codecs.atomCodec, Codecs.booleanCodec);
    }
}
