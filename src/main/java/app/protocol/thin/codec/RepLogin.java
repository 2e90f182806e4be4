/*
 * Binds thinRepLogin to TripleCodecSender with an EnumType codec over ThinCredentials followed by
 * two string codecs.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;

public class RepLogin extends TripleCodecSender<ThinCredentials, String, String> {
    public RepLogin(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLogin, new Codecs.EnumType<ThinCredentials>(), Codecs.stringCodec, Codecs.stringCodec);
    }
}
