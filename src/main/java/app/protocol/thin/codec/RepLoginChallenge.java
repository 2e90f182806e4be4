/*
 * Reads a login challenge as two fields decoded in order by the dual base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The login needs another answer: the challenge id, then the prompt text (both data).
 */
public class RepLoginChallenge extends DualFieldMessage<ByteArray, ByteArray>
{
	public RepLoginChallenge(final Connection connection)
	{
		// Both fields use dataCodec, so the prompt text arrives as a ByteArray, not as a String.
		super(connection, ThinMessageType.thinRepLoginChallenge, dataCodec, dataCodec);
	}
}
