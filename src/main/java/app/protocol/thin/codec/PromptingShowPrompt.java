/*
 * Binds thinPromptingShowPrompt to SextFieldMessage with three strings, a variableIntCodec value,
 * a list of strings built by ArrayListType, and a u8Codec value.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import java.util.List;

public class PromptingShowPrompt extends SextFieldMessage<String, String, String, Integer, List<String>, Integer> {
    public PromptingShowPrompt(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingShowPrompt, Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec, Codecs.variableIntCodec, new Codecs.ArrayListType<String>(Codecs.stringCodec), Codecs.u8Codec);
    }
}
