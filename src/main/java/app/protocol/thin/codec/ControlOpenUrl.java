/*
 * Binds thinControlOpenUrl to one string codec via BaseReader, so the message carries a single
 * string.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class ControlOpenUrl extends BaseReader<String> {
    public ControlOpenUrl(Connection thinClient) {
        super(thinClient, ThinMessageType.thinControlOpenUrl, Codecs.stringCodec);
    }
}
