/*
 * Sends thinRepLogin through ThinPairWriter with a ThinCredentials enum value and one string;
 * RepLogin uses the same type with three fields.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;

public class RepLoginAlternate extends ThinPairWriter<ThinCredentials, String> {
    public RepLoginAlternate(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLogin, new Codecs.EnumType<ThinCredentials>(), Codecs.stringCodec);
    }
}
