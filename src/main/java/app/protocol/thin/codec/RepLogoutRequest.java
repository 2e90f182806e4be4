/*
 * Binds thinRepLogout, which RepLogout sends without fields, to BaseReader with one string codec.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepLogoutRequest extends BaseReader<String> {
    public RepLogoutRequest(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLogout, Codecs.stringCodec);
    }
}
