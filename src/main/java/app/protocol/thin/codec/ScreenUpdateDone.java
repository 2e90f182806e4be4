/*
 * Registers a reader for the screen-update-done message through BaseReader, whose payload is a
 * single atom decoded by atomCodec.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * All updates of a screen have been sent (ends a batch of ScreenUpdate messages).
 */
public class ScreenUpdateDone extends BaseReader<ByteArray>
{
	public ScreenUpdateDone(final Connection connection)
	{
		super(connection, ThinMessageType.thinScreenUpdateDone, atomCodec);
	}
}
