/*
 * Reads an invitation-start notice as three fields decoded in sequence by the triple base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Starts the external rep invitation of a session: the session atom and two data fields.
 */
public class RepExternalRepInviteStart extends TripleFieldMessage<ByteArray, ByteArray, ByteArray>
{
	public RepExternalRepInviteStart(final Connection connection)
	{
		// Only the first field uses atomCodec; the other two are read with dataCodec, in the order
		// passed.
		super(connection, ThinMessageType.thinRepExternalRepInviteStart, atomCodec, dataCodec, dataCodec);
	}
}
