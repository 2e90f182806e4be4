/*
 * Describes the V0 jump-item-start response as three fields in this order: a data-coded ByteArray,
 * then a string, then a boolean; V1 swaps the last two.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

public class JumpItemStartV0Request extends TripleFieldMessage<ByteArray, String, Boolean>
{
	public JumpItemStartV0Request(final Connection connection)
	{
		super(connection, ThinMessageType.thinRepJumpItemStartSessionResponseV0, dataCodec, stringCodec, booleanCodec);
	}
}
