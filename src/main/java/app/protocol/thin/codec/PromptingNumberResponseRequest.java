/*
 * Sets up thinPromptingGetNumberResponse as three ordered fields, a string, a variable-length int
 * and a boolean, passed to TripleCodecSender with the connection.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

public class PromptingNumberResponseRequest extends TripleCodecSender<String, Integer, Boolean>
{
	public PromptingNumberResponseRequest(final Connection connection)
	{
		super(
			connection,
			ThinMessageType.thinPromptingGetNumberResponse,
			stringCodec,
			variableIntCodec,
			booleanCodec
		);
	}
}
