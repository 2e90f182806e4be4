/*
 * Binds thinRepLogin to QuadCodecSender with a ThinCredentials enum value, a string, a
 * secretStringCodec string, and then one more string.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;

public class RepLoginWithKey extends QuadCodecSender<ThinCredentials, String, String, String> {
    public RepLoginWithKey(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLogin, new Codecs.EnumType<ThinCredentials>(), Codecs.stringCodec, Codecs.secretStringCodec, Codecs.stringCodec);
    }
}
