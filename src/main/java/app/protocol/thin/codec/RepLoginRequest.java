/*
 * Sends thinRepLogin through ThinPairWriter with a ThinCredentials enum value and then a string,
 * the same codecs as RepLoginAlternate.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;

public class RepLoginRequest extends ThinPairWriter<ThinCredentials, String> {
    public RepLoginRequest(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLogin, new Codecs.EnumType<ThinCredentials>(), Codecs.stringCodec);
    }
}
