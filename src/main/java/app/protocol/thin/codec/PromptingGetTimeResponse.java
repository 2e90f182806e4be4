/*
 * Sends the answer to a time prompt as three values written back to back through the triple
 * sender.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Answers PromptingGetTime: the prompt context, the time (var int), then a boolean, laid out like
 * PromptingGetNumberResponse.
 */
public class PromptingGetTimeResponse extends TripleCodecSender<String, Integer, Boolean>
{
	public PromptingGetTimeResponse(final Connection connection)
	{
		// The codec order must match what the receiver reads: context string, then the var int
		// time, then the boolean.
		super(connection, ThinMessageType.thinPromptingGetTimeResponse, stringCodec, variableIntCodec, booleanCodec);
	}
}
