/*
 * Sends thinRepInviteRep through ThinPairWriter, encoding an atomCodec value and then a dataCodec
 * value into one payload.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepInviteRep extends ThinPairWriter<ByteArray, ByteArray> {
    public RepInviteRep(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepInviteRep, Codecs.atomCodec, Codecs.dataCodec);
    }
}
