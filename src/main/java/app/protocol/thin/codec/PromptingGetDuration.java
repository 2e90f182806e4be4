package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinPromptingGetDuration;
import static app.remote.protocol.thin.codec.ProtocolTypes.stringCodec;
import static app.remote.protocol.thin.codec.ProtocolTypes.variableIntCodec;

import app.thin.message.Connection;
import app.remote.protocol.thin.codec.ProtocolTypes.InputTypeParameters;
import app.remote.protocol.thin.codec.ProtocolTypes.InputTypeParametersType;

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
