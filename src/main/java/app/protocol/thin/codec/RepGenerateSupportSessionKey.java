/*
 * Binds thinRepGenerateSupportSessionKey to TripleCodecSender with a dataCodec ByteArray, a
 * variableIntCodec value and a string, in that order.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepGenerateSupportSessionKey extends TripleCodecSender<ByteArray, Integer, String> {
    public RepGenerateSupportSessionKey(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepGenerateSupportSessionKey, Codecs.dataCodec, Codecs.variableIntCodec, Codecs.stringCodec);
    }
}
