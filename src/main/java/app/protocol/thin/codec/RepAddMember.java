/*
 * Reads a member-added notice as five fields decoded in sequence by the five-field base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A member joined a session or queue: the conference atom, the member id (data, as RepKickMember
 * sends it), then name, role and an extra string.
 */
public class RepAddMember extends QuintFieldMessage<ByteArray, ByteArray, String, String, String>
{
	public RepAddMember(final Connection connection)
	{
		// The conference goes through atomCodec and the member id through dataCodec, the same
		// pairing RepRemoveMember uses, so the two must change together.
		super(connection, ThinMessageType.thinRepAddMember, atomCodec, dataCodec, stringCodec, stringCodec, stringCodec);
	}
}
