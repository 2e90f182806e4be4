/*
 * Sends pointer events as four fields: x and y as variable-length ints, the pressed buttons folded
 * into one var-int mask, and an atom-coded pointer id. The write method filters out negative
 * coordinates before delegating to QuadCodecSender, and shouldLog answers false for this message
 * type.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.MessageCallback;
import app.thin.message.PointerButton;
import app.thin.message.ThinMessageType;
import app.codec.io.CompressedInputStream;
import app.codec.io.CompressedOutputStream;
import app.util.ByteArray;
import app.util.Logger;
import app.util.holder.ValueHolder;

import java.io.IOException;
import java.util.EnumSet;

import static app.protocol.thin.codec.Codecs.*;

public class PointerEventRequest extends QuadCodecSender<Integer, Integer, EnumSet<PointerButton>, ByteArray>
{
	public PointerEventRequest(final Connection connection)
	{
		super(
			connection,
			ThinMessageType.thinScreenPointerEvent,
			variableIntCodec,
			variableIntCodec,
			new Codec<EnumSet<PointerButton>>()
			{
				@Override
				public boolean encode(final CompressedOutputStream dst, final EnumSet<PointerButton> state, final Connection connection)
				{
					try
					{
						// PointerButton.toMask folds the whole set into one integer, so any number
						// of pressed buttons takes a single var-int on the wire.
						dst.writeVarInt(PointerButton.toMask(state));
					}
					catch (IOException e)
					{
						// A write failure is logged and reported to the caller as false instead of
						// being thrown.
						Logger.logWarning("Codecs", e);
						return false;
					}
					return true;
				}

				@Override
				public String describe(final EnumSet<PointerButton> state)
				{
					return "EnumSet<PointerButton> = " + state.toString();
				}

				// Outgoing only: nothing is read back
				@Override
				public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<EnumSet<PointerButton>> out)
				{
					return true;
				}
			},
			atomCodec
		);
	}

	public void write(final Integer x, final Integer y, final EnumSet<PointerButton> buttons, final ByteArray pointerId, int flags, final MessageCallback callback)
	{
		// Events with a negative x or y are dropped without writing anything; for example (-1, 40)
		// sends nothing, and the callback is not passed on.
		if(x >= 0 && y >= 0)
		{
			super.write(x, y, buttons, pointerId, flags, callback);
		}
	}

	@Override
	protected boolean shouldLog() {
		return false;
	}
}
