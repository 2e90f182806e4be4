/*
 * Reads the share candidates of a session: the atom first, then a list built by ArrayListType,
 * which applies an inline codec once per entry. That inline codec writes and reads each candidate
 * as three strings and one byte field. Its write and decode must keep the same field order, or
 * every entry after the first would be misaligned.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.codec.io.CompressedInputStream;
import app.codec.io.CompressedOutputStream;
import app.codec.tuple.Quad;
import app.util.ByteArray;
import app.util.holder.ValueHolder;

import java.io.IOException;
import java.util.List;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Whom a session can be shared with: the session atom, then a list of candidates, each two strings,
 * an id (data) and a string, in that order.
 */
public class RepShareTargetsResponse extends DualFieldMessage<ByteArray, List<Quad<String, String, ByteArray, String>>>
{
	public RepShareTargetsResponse(final Connection connection)
	{
		super(connection, ThinMessageType.thinRepShareTargetsResponse, atomCodec, new ArrayListType<Quad<String, String, ByteArray, String>>(
			new BaseCodec<Quad<String, String, ByteArray, String>>()
			{
				// The third field is written with writeBytes and read back with readBytes, the
				// other three as strings; getThird must not be null, since its bytes are taken
				// directly.
				@Override
				protected void write(CompressedOutputStream out, Quad<String, String, ByteArray, String> value, Connection connection) throws IOException
				{
					out.writeString(value.getFirst());
					out.writeString(value.getSecond());
					out.writeBytes(value.getThird().getBytes());
					out.writeString(value.getFourth());
				}

				@Override
				public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Quad<String, String, ByteArray, String>> out) throws IOException
				{
					String first = in.readString();
					String second = in.readString();
					ByteArray third = new ByteArray(in.readBytes());
					// The fourth string is read only after the bytes, matching the write order.
					out.set(new Quad<String, String, ByteArray, String>(first, second, third, in.readString()));
					// Decode always reports success; a failed read surfaces only as an
					// IOException.
					return true;
				}

				@Override
				public String describe(Quad<String, String, ByteArray, String> value)
				{
					// A null entry is described as "Quad = null" instead of throwing.
					return value == null ? "Quad = null" : "Quad = (" + value.getFirst() + ", " + value.getSecond() + ", " + value.getThird() + ", " + value.getFourth() + ")";
				}
			}));
	}
}
