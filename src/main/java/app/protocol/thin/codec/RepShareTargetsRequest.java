/*
 * Sends a share-targets request whose whole payload is one atom-encoded value.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks whom the session with this atom can be shared with.
 */
public class RepShareTargetsRequest extends ThinValueWriter<ByteArray>
{
	public RepShareTargetsRequest(final Connection connection)
	{
		// atomCodec is the only codec, so nothing follows the atom.
		super(connection, ThinMessageType.thinRepShareTargetsRequest, atomCodec);
	}
}
