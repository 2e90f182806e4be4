/*
 * Reads the transfer targets of a session as an atom followed by two maps, each decoded by a
 * LinkedHashMap codec with data keys and string values.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.util.Map;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Where a session can be transferred: the session atom, then the queues and the reps (id to name).
 */
public class RepTransferTargetsResponse extends TripleFieldMessage<ByteArray, Map<ByteArray, String>, Map<ByteArray, String>>
{
	public RepTransferTargetsResponse(final Connection connection)
	{
		// Queues come before reps, and both maps use the same key and value codecs, so only their
		// position tells them apart.
		super(connection, ThinMessageType.thinRepTransferTargetsResponse, atomCodec, new LinkedHashMapType<ByteArray, String>(dataCodec, stringCodec), new LinkedHashMapType<ByteArray, String>(dataCodec, stringCodec));
	}
}
