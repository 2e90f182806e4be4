/*
 * Describes a visible queue as four fields; the last two are turned into enum constants by
 * EnumType codecs.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.QueueFlag;
import app.thin.message.QueueType;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A queue the rep can see: its atom, its name, then its type and flag (enums).
 */
public class RepAddQueue extends QuadFieldMessage<ByteArray, String, QueueType, QueueFlag>
{
	public RepAddQueue(final Connection connection)
	{
		// Each EnumType is built with its own enum class, so the type and the flag get separate
		// codecs and cannot be swapped.
		super(connection, ThinMessageType.thinRepAddQueue, atomCodec, stringCodec, new EnumType<QueueType>(QueueType.class), new EnumType<QueueFlag>(QueueFlag.class));
	}
}
