/*
 * Declares the V1 jump-item-start response as a data-coded ByteArray, a boolean, then a string;
 * the codec order must match the generic parameter order Boolean, String.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

public class JumpItemStartV1Request extends TripleFieldMessage<ByteArray, Boolean, String>
{
	public JumpItemStartV1Request(final Connection connection)
	{
		super(connection, ThinMessageType.thinRepJumpItemStartSessionResponseV1, dataCodec, booleanCodec, stringCodec);
	}
}
