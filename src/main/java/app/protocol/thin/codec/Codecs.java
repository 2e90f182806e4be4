/*
 * Defines how each field type of the thin protocol turns into bytes and back, as stateless Codec
 * objects shared by all message classes. Scalar codecs are single shared instances. Composite
 * codecs (enum, list, map, tuple, optional field, prompt parameters) are built by wrapping other
 * codecs, so a message layout is a chain of codecs applied in field order. Encoding goes through
 * BaseCodec, which turns an IOException into false. Decoding reports a value it cannot map as
 * false and lets a malformed stream throw. Composite decoders store their result in the caller's
 * holder before all parts are read.
 */
package app.protocol.thin.codec;

import app.codec.io.CompressedInputStream;
import app.codec.io.CompressedOutputStream;
import app.codec.tuple.Pair;
import app.codec.tuple.Triple;
import app.thin.frames.ReplyFrame;
import app.thin.message.Connection;
import app.util.ByteArray;
import app.util.Logger;
import app.util.holder.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The field codecs of the thin protocol. A message payload is its fields back to back:
 * <ul>
 * <li>vint: big-endian groups of 7 bits, high bit set on all but the last byte (negatives take 5 bytes);</li>
 * <li>string/secret: vint byte count, UTF-8; data and atom: vint byte count, the bytes;</li>
 * <li>boolean and u8: one byte (boolean 0/1); u32: 4 bytes big-endian;</li>
 * <li>EnumType: vint of the constant's ordinal;</li>
 * <li>lists: vint count, then the items; maps: vint count, then key, value pairs; tuples: the fields;</li>
 * <li>ProtocolAdditionMarkerType: u8 presence flag (0 = null), then the value if present;</li>
 * <li>InputTypeParametersType: default value, vint min, vint max;</li>
 * <li>replyFrame: vint width, vint height, compressed block of width*height ARGB ints (4 bytes BE each).</li>
 * </ul>
 */
public class Codecs
{
	/**
	 * Writes and reads one field. encode reports a write failure as false; decode returns false
	 * when the value cannot be read and throws on broken input. describe must accept null.
	 */
	public interface Codec<T>
	{
		/**
		 * The connection is passed to every codec. None of the codecs here reads it, but the
		 * wrapping codecs hand it on to their inner codecs.
		 */
		boolean encode(CompressedOutputStream out, T value, Connection connection);

		/**
		 * The caller's holder carries the result out. After a false it may hold a partly built
		 * value or nothing.
		 */
		boolean decode(CompressedInputStream in, Connection connection, ValueHolder<T> out) throws IOException;

		String describe(T value);
	}

	/** A codec whose encode may throw IOException, reported as false. */
	public abstract static class BaseCodec<T> implements Codec<T>
	{
		@Override
		public boolean encode(CompressedOutputStream out, T value, Connection connection)
		{
			try
			{
				// An IOException from write is logged and turned into false, so callers see a
				// single failure path. A RuntimeException, such as a NullPointerException on a
				// null value, is not caught.
				write(out, value, connection);
				return true;
			}
			catch (IOException e)
			{
				Logger.logWarning("Codecs", e);
				return false;
			}
		}

		protected abstract void write(CompressedOutputStream out, T value, Connection connection) throws IOException;
	}

	public static final Codec<String> stringCodec = new BaseCodec<String>()
	{
		@Override
		protected void write(CompressedOutputStream out, String value, Connection connection) throws IOException
		{
			out.writeString(value);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<String> out) throws IOException
		{
			// Always returns true. A short or broken stream surfaces as an IOException from
			// readString, never as false.
			out.set(in.readString());
			return true;
		}

		@Override
		public String describe(String value)
		{
			return "String = " + value;
		}
	};

	/** Same wire form as stringCodec; kept out of the log. */
	public static final Codec<String> secretStringCodec = new BaseCodec<String>()
	{
		@Override
		protected void write(CompressedOutputStream out, String value, Connection connection) throws IOException
		{
			out.writeString(value);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<String> out) throws IOException
		{
			out.set(in.readString());
			return true;
		}

		@Override
		public String describe(String value)
		{
			// The value itself is never printed, so logs show only that a string was present.
			return "String = ********";
		}
	};

	public static final Codec<ByteArray> dataCodec = new BaseCodec<ByteArray>()
	{
		@Override
		protected void write(CompressedOutputStream out, ByteArray value, Connection connection) throws IOException
		{
			// A null value throws NullPointerException at getBytes, which encode does not catch.
			out.writeBytes(value.getBytes());
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<ByteArray> out) throws IOException
		{
			out.set(new ByteArray(in.readBytes()));
			return true;
		}

		@Override
		public String describe(ByteArray value)
		{
			return "ByteArray = " + value;
		}
	};

	/** An id (session, member, screen ...): the same wire form as dataCodec. */
	public static final Codec<ByteArray> atomCodec = new BaseCodec<ByteArray>()
	{
		@Override
		protected void write(CompressedOutputStream out, ByteArray value, Connection connection) throws IOException
		{
			out.writeBytes(value.getBytes());
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<ByteArray> out) throws IOException
		{
			// Writing is identical to dataCodec, but reading is delegated to
			// ThinListReader.readAtom.
			out.set(new ByteArray(ThinListReader.readAtom(in)));
			return true;
		}

		@Override
		public String describe(ByteArray value)
		{
			return "Atom = " + value;
		}
	};

	public static final Codec<Boolean> booleanCodec = new BaseCodec<Boolean>()
	{
		@Override
		protected void write(CompressedOutputStream out, Boolean value, Connection connection) throws IOException
		{
			// true becomes 1 and false becomes 0. A null Boolean throws when it is unboxed.
			out.writeUInt8(value ? 1 : 0);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Boolean> out) throws IOException
		{
			// Any nonzero byte reads as true, so a byte of 2 decodes as true even though encode
			// only writes 0 or 1.
			out.set(in.readUnsignedByte() != 0);
			return true;
		}

		@Override
		public String describe(Boolean value)
		{
			return "Boolean = " + value;
		}
	};

	public static final Codec<Integer> variableIntCodec = new BaseCodec<Integer>()
	{
		@Override
		protected void write(CompressedOutputStream out, Integer value, Connection connection) throws IOException
		{
			// For example, 300 is 2 in its high 7-bit group and 44 in its low group. It is written
			// as 0x82 then 0x2C: the continuation bit is set on the first byte only.
			out.writeVarInt(value);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Integer> out) throws IOException
		{
			out.set(in.readVarInt());
			return true;
		}

		@Override
		public String describe(Integer value)
		{
			return "Integer = " + value;
		}
	};

	public static final Codec<Integer> u8Codec = new BaseCodec<Integer>()
	{
		@Override
		protected void write(CompressedOutputStream out, Integer value, Connection connection) throws IOException
		{
			out.writeUInt8(value);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Integer> out) throws IOException
		{
			// readUnsignedByte yields 0..255, never a negative value.
			out.set(in.readUnsignedByte());
			return true;
		}

		@Override
		public String describe(Integer value)
		{
			return "UInt8 = " + value;
		}
	};

	public static final Codec<Integer> u32Codec = new BaseCodec<Integer>()
	{
		@Override
		protected void write(CompressedOutputStream out, Integer value, Connection connection) throws IOException
		{
			out.writeInt(value);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Integer> out) throws IOException
		{
			// The Integer is signed, so four bytes of 0xFF decode as -1 despite the u32 name.
			out.set(in.readInt());
			return true;
		}

		@Override
		public String describe(Integer value)
		{
			return "UInt32 = " + value;
		}
	};

	public static final Codec<ReplyFrame> replyFrameCodec = new BaseCodec<ReplyFrame>()
	{
		@Override
		protected void write(CompressedOutputStream out, ReplyFrame value, Connection connection) throws IOException
		{
			// Each ARGB int is split high byte first. For example, 0x80FF0000 becomes the bytes 80
			// FF 00 00.
			int[] pixels = value.getPixels();
			byte[] bytes = new byte[pixels.length * 4];
			for (int i = 0; i < pixels.length; i++)
			{
				bytes[i * 4] = (byte) (pixels[i] >> 24);
				bytes[i * 4 + 1] = (byte) (pixels[i] >> 16);
				bytes[i * 4 + 2] = (byte) (pixels[i] >> 8);
				bytes[i * 4 + 3] = (byte) pixels[i];
			}
			// Width and height precede the compressed block so the reader can check the block's
			// length against them.
			out.writeVarInt(value.getWidth());
			out.writeVarInt(value.getHeight());
			out.writeCompressed(bytes);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<ReplyFrame> out) throws IOException
		{
			int width = in.readVarInt();
			int height = in.readVarInt();
			byte[] bytes = in.readCompressed();
			// The block must hold exactly four bytes per pixel; a 2x3 frame needs 24 bytes. A
			// mismatch or a negative size throws rather than returning false.
			if (width < 0 || height < 0 || bytes.length != width * height * 4)
			{
				throw new IOException("Frame size mismatch");
			}
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
			{
				// & 255 removes sign extension before each shift, so a byte 0x80 contributes 0x80
				// and not 0xFFFFFF80.
				pixels[i] = (bytes[i * 4] & 255) << 24 | (bytes[i * 4 + 1] & 255) << 16
					| (bytes[i * 4 + 2] & 255) << 8 | (bytes[i * 4 + 3] & 255);
			}
			out.set(new ReplyFrame(width, height, pixels));
			return true;
		}

		@Override
		public String describe(ReplyFrame value)
		{
			// Only the size is logged, never the pixels.
			return value == null ? "ReplyFrame = null" : "ReplyFrame = " + value.getWidth() + "x" + value.getHeight();
		}
	};

	/**
	 * An enum sent as the vint of its ordinal. Decoding needs the enum class (or an override of
	 * decode); without it decode returns false.
	 */
	public static class EnumType<E extends Enum<E>> extends BaseCodec<E>
	{
		/**
		 * Null when the no-argument constructor was used.
		 */
		private final Class<E> type;

		public EnumType()
		{
			this(null);
		}

		public EnumType(Class<E> type)
		{
			this.type = type;
		}

		@Override
		protected void write(CompressedOutputStream out, E value, Connection connection) throws IOException
		{
			// The ordinal is what is sent, so reordering the enum's constants changes the wire
			// value.
			out.writeVarInt(value.ordinal());
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<E> out) throws IOException
		{
			int value = in.readVarInt();
			E[] constants = type == null ? null : type.getEnumConstants();
			// An out-of-range value returns false and leaves the holder unset. For example, 5 or
			// -1 for a three-constant enum.
			if (constants == null || value < 0 || value >= constants.length)
			{
				return false;
			}
			out.set(constants[value]);
			return true;
		}

		@Override
		public String describe(E value)
		{
			return "Enum = " + value;
		}
	}

	public static class ArrayListType<T> extends BaseCodec<List<T>>
	{
		private final Codec<T> itemCodec;

		public ArrayListType(Codec<T> itemCodec)
		{
			this.itemCodec = itemCodec;
		}

		@Override
		protected void write(CompressedOutputStream out, List<T> value, Connection connection) throws IOException
		{
			// The count comes first, then the items, so an empty list is the single byte 0.
			out.writeVarInt(value.size());
			for (T item : value)
			{
				// An item failure is raised as an IOException, which makes the outer encode return
				// false.
				if (!itemCodec.encode(out, item, connection))
				{
					throw new IOException("List item not written");
				}
			}
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<List<T>> out) throws IOException
		{
			int count = in.readVarInt();
			// A negative count cannot come from a valid list, so it throws rather than returning
			// false.
			if (count < 0)
			{
				throw new IOException("Invalid list size: " + count);
			}
			List<T> list = new ArrayList<T>();
			// The list goes into the holder before any item is read. After a false it holds the
			// items decoded so far.
			out.set(list);
			for (int i = 0; i < count; i++)
			{
				ValueHolder<T> item = new ValueHolder<T>();
				if (!itemCodec.decode(in, connection, item))
				{
					// Decoding stops at the first item that cannot be decoded; the remaining items
					// are left unread in the stream.
					return false;
				}
				list.add(item.get());
			}
			return true;
		}

		@Override
		public String describe(List<T> value)
		{
			return "ArrayList = " + value;
		}
	}

	public static class HashMapType<K, V> extends BaseCodec<Map<K, V>>
	{
		private final Codec<K> keyCodec;
		private final Codec<V> valueCodec;

		public HashMapType(Codec<K> keyCodec, Codec<V> valueCodec)
		{
			this.keyCodec = keyCodec;
			this.valueCodec = valueCodec;
		}

		/**
		 * Subclasses override this to choose the map class. decode calls it once per decoded map.
		 */
		protected Map<K, V> newMap()
		{
			return new HashMap<K, V>();
		}

		@Override
		protected void write(CompressedOutputStream out, Map<K, V> value, Connection connection) throws IOException
		{
			out.writeVarInt(value.size());
			// Entries are written in the given map's iteration order. A LinkedHashMap passed in is
			// therefore written in its insertion order.
			for (Map.Entry<K, V> entry : value.entrySet())
			{
				// Short-circuiting means a failing key skips its value. Either failure aborts the
				// whole write.
				if (!keyCodec.encode(out, entry.getKey(), connection) || !valueCodec.encode(out, entry.getValue(), connection))
				{
					throw new IOException("Map entry not written");
				}
			}
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Map<K, V>> out) throws IOException
		{
			int count = in.readVarInt();
			if (count < 0)
			{
				throw new IOException("Invalid map size: " + count);
			}
			Map<K, V> map = newMap();
			// The map is placed in the holder before its entries are read. After a false it holds
			// the entries read so far.
			out.set(map);
			for (int i = 0; i < count; i++)
			{
				ValueHolder<K> key = new ValueHolder<K>();
				ValueHolder<V> value = new ValueHolder<V>();
				if (!keyCodec.decode(in, connection, key) || !valueCodec.decode(in, connection, value))
				{
					return false;
				}
				// A repeated key overwrites the earlier value, so the map can hold fewer entries
				// than the count.
				map.put(key.get(), value.get());
			}
			return true;
		}

		@Override
		public String describe(Map<K, V> value)
		{
			return "Map = " + value;
		}
	}

	/** Like HashMapType, keeping the wire order. */
	public static class LinkedHashMapType<K, V> extends HashMapType<K, V>
	{
		public LinkedHashMapType(Codec<K> keyCodec, Codec<V> valueCodec)
		{
			super(keyCodec, valueCodec);
		}

		@Override
		protected Map<K, V> newMap()
		{
			return new LinkedHashMap<K, V>();
		}
	}

	public static class Tuple2Type<A, B> extends BaseCodec<Pair<A, B>>
	{
		private final Codec<A> first;
		private final Codec<B> second;

		public Tuple2Type(Codec<A> first, Codec<B> second)
		{
			this.first = first;
			this.second = second;
		}

		@Override
		protected void write(CompressedOutputStream out, Pair<A, B> value, Connection connection) throws IOException
		{
			if (!first.encode(out, value.getFirst(), connection) || !second.encode(out, value.getSecond(), connection))
			{
				throw new IOException("Pair not written");
			}
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Pair<A, B>> out) throws IOException
		{
			ValueHolder<A> a = new ValueHolder<A>();
			ValueHolder<B> b = new ValueHolder<B>();
			// If the first field fails, the second is never read. A Pair is still stored, with a
			// null second, and the false tells the caller.
			boolean decoded = first.decode(in, connection, a) && second.decode(in, connection, b);
			out.set(new Pair<A, B>(a.get(), b.get()));
			return decoded;
		}

		@Override
		public String describe(Pair<A, B> value)
		{
			return value == null ? "Pair = null" : "Pair = (" + value.getFirst() + ", " + value.getSecond() + ")";
		}
	}

	public static class Tuple3Type<A, B, C> extends BaseCodec<Triple<A, B, C>>
	{
		private final Codec<A> first;
		private final Codec<B> second;
		private final Codec<C> third;

		public Tuple3Type(Codec<A> first, Codec<B> second, Codec<C> third)
		{
			this.first = first;
			this.second = second;
			this.third = third;
		}

		@Override
		protected void write(CompressedOutputStream out, Triple<A, B, C> value, Connection connection) throws IOException
		{
			if (!first.encode(out, value.getFirst(), connection) || !second.encode(out, value.getSecond(), connection)
				|| !third.encode(out, value.getThird(), connection))
			{
				throw new IOException("Triple not written");
			}
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Triple<A, B, C>> out) throws IOException
		{
			ValueHolder<A> a = new ValueHolder<A>();
			ValueHolder<B> b = new ValueHolder<B>();
			ValueHolder<C> c = new ValueHolder<C>();
			// The first failure stops the chain. The Triple is stored anyway, with null for the
			// fields not read.
			boolean decoded = first.decode(in, connection, a) && second.decode(in, connection, b) && third.decode(in, connection, c);
			out.set(new Triple<A, B, C>(a.get(), b.get(), c.get()));
			return decoded;
		}

		@Override
		public String describe(Triple<A, B, C> value)
		{
			return value == null ? "Triple = null" : "Triple = (" + value.getFirst() + ", " + value.getSecond() + ", " + value.getThird() + ")";
		}
	}

	/** A field added to a message later: a presence flag (u8), then the value; null is absent. */
	public static class ProtocolAdditionMarkerType<T> extends BaseCodec<T>
	{
		private final Codec<T> valueCodec;

		public ProtocolAdditionMarkerType(Codec<T> valueCodec)
		{
			this.valueCodec = valueCodec;
		}

		@Override
		protected void write(CompressedOutputStream out, T value, Connection connection) throws IOException
		{
			// For example, a 3-byte atom becomes 01 03 b1 b2 b3: flag, var-int length, then the
			// bytes. A null value writes only 00.
			out.writeUInt8(value == null ? 0 : 1);
			if (value != null && !valueCodec.encode(out, value, connection))
			{
				throw new IOException("Value not written");
			}
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<T> out) throws IOException
		{
			// Any nonzero flag means present, the same rule booleanCodec uses.
			if (in.readUnsignedByte() == 0)
			{
				out.set(null);
				return true;
			}
			// The inner codec decodes straight into the caller's holder.
			return valueCodec.decode(in, connection, out);
		}

		@Override
		public String describe(T value)
		{
			return value == null ? "absent" : valueCodec.describe(value);
		}
	}

	/** The bounds of a prompt's answer and its default. */
	public static class InputTypeParameters<T>
	{
		/**
		 * A holder rather than a plain field, so that decode can pass it directly to the value
		 * codec.
		 */
		public final ValueHolder<T> defaultValue = new ValueHolder<T>();
		public int min;
		public int max;
	}

	public static class InputTypeParametersType<T> extends BaseCodec<InputTypeParameters<T>>
	{
		private final Codec<T> valueCodec;

		public InputTypeParametersType(Codec<T> valueCodec)
		{
			this.valueCodec = valueCodec;
		}

		@Override
		protected void write(CompressedOutputStream out, InputTypeParameters<T> value, Connection connection) throws IOException
		{
			// The default comes first, then min and max. With variableIntCodec as the value codec,
			// default 5, min 1 and max 4 are written as 05 01 04.
			if (!valueCodec.encode(out, value.defaultValue.get(), connection))
			{
				throw new IOException("Default value not written");
			}
			out.writeVarInt(value.min);
			out.writeVarInt(value.max);
		}

		@Override
		public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<InputTypeParameters<T>> out) throws IOException
		{
			InputTypeParameters<T> parameters = new InputTypeParameters<T>();
			// Set before decoding, so a false leaves a parameters object whose min and max are
			// still 0.
			out.set(parameters);
			if (!valueCodec.decode(in, connection, parameters.defaultValue))
			{
				return false;
			}
			parameters.min = in.readVarInt();
			parameters.max = in.readVarInt();
			return true;
		}

		@Override
		public String describe(InputTypeParameters<T> value)
		{
			return value == null ? "InputTypeParameters = null" : "InputTypeParameters = (" + value.defaultValue.get() + ", " + value.min + ", " + value.max + ")";
		}
	}
}
