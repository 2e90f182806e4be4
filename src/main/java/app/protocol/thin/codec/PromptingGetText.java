/*
 * Declares the six-field layout of a text prompt by handing the base message one codec per field,
 * in wire order.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A text prompt: context and title, the default text with its length bounds, a timeout (var int),
 * then whether the answer is multiline and whether it is masked.
 */
public class PromptingGetText extends SextFieldMessage<String, String, InputTypeParameters<String>, Integer, Boolean, Boolean>
{
	public PromptingGetText(final Connection connection)
	{
		// The bounds field gets its own InputTypeParametersType built on stringCodec, so its
		// default value is encoded as a string; the two booleans close the payload.
		super(connection, ThinMessageType.thinPromptingGetText, stringCodec, stringCodec, new InputTypeParametersType<String>(stringCodec), variableIntCodec, booleanCodec, booleanCodec);
	}
}
