/*
 * Reads a member-removed notice as two fields decoded in order by the dual base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A member left a session or queue: the conference atom, then the member id (data).
 */
public class RepRemoveMember extends DualFieldMessage<ByteArray, ByteArray>
{
	public RepRemoveMember(final Connection connection)
	{
		// Same atom-then-data pairing as the first two fields of RepAddMember, so a member id
		// matches across both messages.
		super(connection, ThinMessageType.thinRepRemoveMember, atomCodec, dataCodec);
	}
}
