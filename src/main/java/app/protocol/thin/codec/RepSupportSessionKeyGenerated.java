/*
 * Binds thinRepSupportSessionKeyGenerated to QuadFieldMessage with three string codecs followed by
 * a variableIntCodec Integer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepSupportSessionKeyGenerated extends QuadFieldMessage<String, String, String, Integer> {
    public RepSupportSessionKeyGenerated(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSupportSessionKeyGenerated, Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec, Codecs.variableIntCodec);
    }
}
