/*
 * Defines thinPromptingGetNumber as five fields in order: two strings, input parameters whose
 * values use the variable-int codec, a variable-length int and a boolean.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

public class PromptingNumberRequest extends QuintFieldMessage<String, String, InputTypeParameters<Integer>, Integer, Boolean>
{
	public PromptingNumberRequest(final Connection connection)
	{
		super(
			connection,
			ThinMessageType.thinPromptingGetNumber,
			stringCodec,
			stringCodec,
			new InputTypeParametersType<>(variableIntCodec),
			variableIntCodec,
			booleanCodec
		);
	}
}
