/*
 * Pairs the thinRepKickMember message type with two ByteArray fields, the first coded with
 * atomCodec and the second with dataCodec.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

public class KickMemberRequest extends ThinPairWriter<ByteArray, ByteArray>
{
	public KickMemberRequest(final Connection connection)
	{
		super(connection, ThinMessageType.thinRepKickMember, atomCodec, dataCodec);
	}
}
