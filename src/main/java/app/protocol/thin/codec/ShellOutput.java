/*
 * Binds the shell-output message type to three fields decoded in order by TripleFieldMessage: two
 * atoms, then a string.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Output of a shell: the session atom, the shell atom, then the text.
 */
public class ShellOutput extends TripleFieldMessage<ByteArray, ByteArray, String>
{
	public ShellOutput(final Connection connection)
	{
		super(connection, ThinMessageType.thinShellOutput, atomCodec, atomCodec, stringCodec);
	}
}
