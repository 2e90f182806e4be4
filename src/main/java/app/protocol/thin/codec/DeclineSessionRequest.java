/*
 * Binds the thinRepDeclineSession message type to a single atom-coded ByteArray field on the given
 * connection through the ThinValueWriter superclass.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

public class DeclineSessionRequest extends ThinValueWriter<ByteArray>
{
	public DeclineSessionRequest(final Connection connection)
	{
		super(connection, ThinMessageType.thinRepDeclineSession, atomCodec);
	}
}
