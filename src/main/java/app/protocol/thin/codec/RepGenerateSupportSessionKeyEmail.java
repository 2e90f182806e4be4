/*
 * Binds thinRepGenerateSupportSessionKeyEmail to TripleCodecSender with a dataCodec ByteArray
 * followed by two string codecs, in that order.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepGenerateSupportSessionKeyEmail extends TripleCodecSender<ByteArray, String, String> {
    public RepGenerateSupportSessionKeyEmail(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepGenerateSupportSessionKeyEmail, Codecs.dataCodec, Codecs.stringCodec, Codecs.stringCodec);
    }
}
