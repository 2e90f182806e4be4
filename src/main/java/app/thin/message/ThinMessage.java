/*
 * Holds a frame's numeric type id, flags, payload and optional write callback. Outgoing messages
 * are built from a ThinMessageType, incoming ones from the raw id read off the socket, and
 * MessageWriter reads the same fields back to write the header. getMessageType maps the id back to
 * an enum constant on each call.
 */
package app.thin.message;

/**
 * One frame of the thin protocol. On the socket a frame is: u16 type id, u16 flags, u32 payload
 * length (all big-endian), then the payload. Flags are carried as given and mean nothing to the
 * transport. The payload holds the fields of the message in order (see Codecs).
 */
public class ThinMessage
{
	private final int typeId;
	private final int flags;
	private final byte[] payload;
	/**
	 * Null for every message read from the socket.
	 */
	private final MessageCallback callback;

	/** An outgoing message; the callback (may be null) is told once it is written. */
	public ThinMessage(ThinMessageType type, int flags, byte[] payload, MessageCallback callback)
	{
		this(type.getId(), flags, payload, callback);
	}

	/** A message read from the socket; its type id may be unknown. */
	public ThinMessage(int typeId, int flags, byte[] payload)
	{
		this(typeId, flags, payload, null);
	}

	/**
	 * Private, so only the typed constructor can attach a callback.
	 */
	private ThinMessage(int typeId, int flags, byte[] payload, MessageCallback callback)
	{
		this.typeId = typeId;
		this.flags = flags;
		// The array is kept as given, not copied; MessageWriter writes its length and contents as
		// they are when the message is taken from the queue.
		this.payload = payload;
		this.callback = callback;
	}

	public int getTypeId()
	{
		return typeId;
	}

	/** The type of this message, or null if its id is unknown. */
	public ThinMessageType getMessageType()
	{
		return ThinMessageType.fromId(typeId);
	}

	public int getFlags()
	{
		return flags;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public MessageCallback getCallback()
	{
		return callback;
	}
}
