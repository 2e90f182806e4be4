/*
 * Reads one screen update as nine fields. All of them use the shared codecs except the pixel
 * format, which gets an inline EnumType that maps a var int code to a ScreenFormat constant. Debug
 * logging of these messages is turned off by overriding isVerbose.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ScreenFormat;
import app.thin.message.ThinMessageType;
import app.codec.io.CompressedInputStream;
import app.codec.io.CompressedOutputStream;
import app.util.ByteArray;
import app.util.holder.ValueHolder;

import java.io.IOException;

import static app.protocol.thin.codec.Codecs.*;

/**
 * One update of a shared screen: the screen atom, four var ints (x, y, width, height), the pixel
 * format (sent as its code, the colour depth, as ScreenRequestFormat sends it), the data, then two
 * booleans.
 */
public class ScreenUpdate extends Read9Handler<ByteArray, Integer, Integer, Integer, Integer, ScreenFormat, ByteArray, Boolean, Boolean>
{
	public ScreenUpdate(final Connection connection)
	{
		// The codec order is the wire order and matches the nine type parameters one for one.
		super(connection, ThinMessageType.thinScreenUpdate, atomCodec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec,
			new EnumType<ScreenFormat>()
			{
				@Override
				protected void write(CompressedOutputStream out, ScreenFormat value, Connection connection) throws IOException
				{
					// write sends getCode as a var int, the same form decode reads back with
					// readVarInt, so the two must change together.
					out.writeVarInt(value.getCode());
				}

				@Override
				public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<ScreenFormat> out) throws IOException
				{
					// An unknown code stops the read: the data cannot be decoded without its format.
					out.set(ScreenFormat.fromValue(in.readVarInt()));
					// Returning false here leaves the data and the two booleans unread.
					return out.get() != null;
				}
			},
			dataCodec, booleanCodec, booleanCodec);
	}

	/**
	 * Screen updates are frequent and large; they stay out of the debug log.
	 */
	@Override
	protected boolean isVerbose()
	{
		return false;
	}
}
