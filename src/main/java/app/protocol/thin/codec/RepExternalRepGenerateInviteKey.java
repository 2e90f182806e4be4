/*
 * Binds thinRepExternalRepGenerateInviteKey to SextCodecSender with one atomCodec ByteArray
 * followed by five string codecs, handed to the superclass in that order.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepExternalRepGenerateInviteKey extends SextCodecSender<ByteArray, String, String, String, String, String> {
    public RepExternalRepGenerateInviteKey(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepExternalRepGenerateInviteKey, Codecs.atomCodec, Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec);
    }
}
