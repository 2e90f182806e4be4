/*
 * Binds the shell-flush message type to two atom fields, session then shell, decoded in that order
 * by DualFieldMessage.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Ends a batch of shell output: the session atom, then the shell atom.
 */
public class ShellFlush extends DualFieldMessage<ByteArray, ByteArray>
{
	public ShellFlush(final Connection connection)
	{
		super(connection, ThinMessageType.thinShellFlush, atomCodec, atomCodec);
	}
}
