/*
 * Binds thinPromptingGetTime to QuadFieldMessage with two strings, an InputTypeParametersType
 * built over variableIntCodec, and then a variableIntCodec value.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class PromptingGetTime extends QuadFieldMessage<String, String, Codecs.InputTypeParameters<Integer>, Integer> {
    public PromptingGetTime(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingGetTime, Codecs.stringCodec, Codecs.stringCodec, new Codecs.InputTypeParametersType<Integer>(Codecs.variableIntCodec), Codecs.variableIntCodec);
    }
}
