/*
 * Sends a transfer-targets request whose whole payload is one atom-encoded value.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks where the session with this atom can be transferred.
 */
public class RepTransferTargetsRequest extends ThinValueWriter<ByteArray>
{
	public RepTransferTargetsRequest(final Connection connection)
	{
		// atomCodec is the only codec, so nothing follows the session atom.
		super(connection, ThinMessageType.thinRepTransferTargetsRequest, atomCodec);
	}
}
