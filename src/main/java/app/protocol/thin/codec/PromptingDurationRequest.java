/*
 * Lays out the thinPromptingGetDurationResponse message as a string, two variable-length ints and
 * a boolean, encoded in that order by QuadCodecSender.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

public class PromptingDurationRequest extends QuadCodecSender<String, Integer, Integer, Boolean>
{
	public PromptingDurationRequest(final Connection connection)
	{
		super(
			connection,
			ThinMessageType.thinPromptingGetDurationResponse,
			stringCodec,
			variableIntCodec,
			variableIntCodec,
			booleanCodec
		);
	}
}
