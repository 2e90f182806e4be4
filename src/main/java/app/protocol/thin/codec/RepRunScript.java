/*
 * Sends a script's contents as one string payload through the single-value writer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Runs a rep console script (the contents of a script file).
 */
public class RepRunScript extends ThinValueWriter<String>
{
	public RepRunScript(final Connection connection)
	{
		// The whole script goes as one stringCodec value.
		super(connection, ThinMessageType.thinRepRunScript, stringCodec);
	}
}
