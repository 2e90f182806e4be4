/*
 * Binds thinRepExternalRepInviteKeyGenerated to QuintFieldMessage with an atomCodec field followed
 * by four dataCodec fields, all five typed as ByteArray.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepExternalRepInviteKeyGenerated extends QuintFieldMessage<ByteArray, ByteArray, ByteArray, ByteArray, ByteArray> {
    public RepExternalRepInviteKeyGenerated(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepExternalRepInviteKeyGenerated, Codecs.atomCodec, Codecs.dataCodec, Codecs.dataCodec, Codecs.dataCodec, Codecs.dataCodec);
    }
}
