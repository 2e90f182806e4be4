/*
 * Binds thinRepLoginResult to DualFieldMessage with a plain string and a second string wrapped in
 * ProtocolAdditionMarkerType.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepLoginResult extends DualFieldMessage<String, String> {
    public RepLoginResult(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLoginResult, Codecs.stringCodec, new Codecs.ProtocolAdditionMarkerType<String>(Codecs.stringCodec));
    }
}
