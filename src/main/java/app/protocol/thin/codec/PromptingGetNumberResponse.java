/*
 * Binds thinPromptingGetNumberResponse to TripleCodecSender with codecs in the order string,
 * variableIntCodec, boolean.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class PromptingGetNumberResponse extends TripleCodecSender<String, Integer, Boolean> {
    public PromptingGetNumberResponse(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingGetNumberResponse, Codecs.stringCodec, Codecs.variableIntCodec, Codecs.booleanCodec);
    }
}
