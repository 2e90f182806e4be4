/*
 * Binds thinRepSupportSessionKeyEmailGenerated to DualFieldMessage with two string codecs, so both
 * of its fields are strings.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepSupportSessionKeyEmailGenerated extends DualFieldMessage<String, String> {
    public RepSupportSessionKeyEmailGenerated(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSupportSessionKeyEmailGenerated, Codecs.stringCodec, Codecs.stringCodec);
    }
}
