/*
 * Sends thinPromptingShowPromptResponse through ThinPairWriter, which encodes the string first and
 * the variableIntCodec value second into one payload.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class PromptingShowPromptResponse extends ThinPairWriter<String, Integer> {
    public PromptingShowPromptResponse(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingShowPromptResponse, Codecs.stringCodec, Codecs.variableIntCodec);
    }
}
