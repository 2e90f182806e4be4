/*
 * Sends a transfer request as two values written back to back by the pair writer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Transfers a session: the session atom, then the target queue or rep (data).
 */
public class RepTransferSession extends ThinPairWriter<ByteArray, ByteArray>
{
	public RepTransferSession(final Connection connection)
	{
		// The target goes through dataCodec, not atomCodec, so it is passed as a plain ByteArray.
		super(connection, ThinMessageType.thinRepTransferSession, atomCodec, dataCodec);
	}
}
