/*
 * Reads a pointer position as three fields decoded in order by the triple base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Where the remote pointer is: the screen atom, then x and y (var ints).
 */
public class ScreenCursorPosition extends TripleFieldMessage<ByteArray, Integer, Integer>
{
	public ScreenCursorPosition(final Connection connection)
	{
		// x comes before y; both are var ints decoded to Integer.
		super(connection, ThinMessageType.thinScreenCursorPosition, atomCodec, variableIntCodec, variableIntCodec);
	}
}
