/*
 * Binds thinPromptingGetTextResponse to TripleCodecSender with a string, a second string and a
 * boolean, in that order.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class PromptingTextResponse extends TripleCodecSender<String, String, Boolean> {
    public PromptingTextResponse(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingGetTextResponse, Codecs.stringCodec, Codecs.stringCodec, Codecs.booleanCodec);
    }
}
