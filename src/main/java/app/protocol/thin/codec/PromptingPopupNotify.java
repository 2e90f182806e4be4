/*
 * Binds thinPromptingPopupNotify to TripleFieldMessage with three string codecs, so every field of
 * the message is a string.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class PromptingPopupNotify extends TripleFieldMessage<String, String, String> {
    public PromptingPopupNotify(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingPopupNotify, Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec);
    }
}
