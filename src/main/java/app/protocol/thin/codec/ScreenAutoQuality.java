/*
 * Sends an automatic-quality switch as two values written back to back by the pair writer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Turns automatic quality on or off; the boolean comes first, as in ScreenGetUpdates.
 */
public class ScreenAutoQuality extends ThinPairWriter<Boolean, ByteArray>
{
	public ScreenAutoQuality(final Connection connection)
	{
		// Unlike most messages here, the screen atom comes last, after the boolean.
		super(connection, ThinMessageType.thinScreenAutoQuality, booleanCodec, atomCodec);
	}
}
