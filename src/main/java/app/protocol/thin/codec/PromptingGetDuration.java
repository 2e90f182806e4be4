package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinPromptingGetDuration;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.thin.message.Connection;
import app.protocol.thin.codec.Codecs.InputTypeParameters;
import app.protocol.thin.codec.Codecs.InputTypeParametersType;

/**
 * Five incoming fields: two strings, two InputTypeParameters of integers each read via
 * variableIntCodec, then a plain integer.
 */
public class PromptingGetDuration extends QuintFieldMessage<String,String, InputTypeParameters<Integer>, InputTypeParameters<Integer>,Integer>
{
    public PromptingGetDuration(Connection connection)
    {
        super(connection,
              thinPromptingGetDuration,
              stringCodec, stringCodec,
              new InputTypeParametersType<Integer>(variableIntCodec),
              new InputTypeParametersType<Integer>(variableIntCodec),
              variableIntCodec);
    }
}
