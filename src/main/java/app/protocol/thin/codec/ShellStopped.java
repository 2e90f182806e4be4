/*
 * Binds the shell-stopped message type to three fields decoded in order by TripleFieldMessage: two
 * atoms, then a string.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A shell ended: the session atom, the shell atom, then a message.
 */
public class ShellStopped extends TripleFieldMessage<ByteArray, ByteArray, String>
{
	public ShellStopped(final Connection connection)
	{
		super(connection, ThinMessageType.thinShellStopped, atomCodec, atomCodec, stringCodec);
	}
}
