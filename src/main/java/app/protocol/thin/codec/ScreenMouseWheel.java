/*
 * Sends a mouse wheel turn as four values, written in order by QuadCodecSender.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A mouse wheel turn: vertical or not, positive or not, the amount (var int), then the screen atom.
 */
public class ScreenMouseWheel extends QuadCodecSender<Boolean, Boolean, Integer, ByteArray>
{
	public ScreenMouseWheel(final Connection connection)
	{
		// The two booleans come first and the screen atom last, so the direction flags must be
		// passed before the amount.
		super(connection, ThinMessageType.thinScreenMouseWheel, booleanCodec, booleanCodec, variableIntCodec, atomCodec);
	}
}
