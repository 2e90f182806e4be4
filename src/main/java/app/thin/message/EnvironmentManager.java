/*
 * Keeps received environment values in a map per id and holds outgoing ones in a pending map per
 * id until a send flushes them. setValue adds to the pending batch and, when asked to send,
 * removes that batch under the lock and encodes it outside the lock as one thinEnvironmentValues
 * message through the hub's connection. readFrom decodes the same layout, stores each known key
 * and fires changeNotifier once with all keys that arrived. reset clears both maps.
 */
package app.thin.message;

import app.codec.io.CompressedInputStream;
import app.codec.io.CompressedOutputStream;
import app.protocol.thin.codec.RequestHandler;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.Logger;
import app.util.events.ChangeNotifier2;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The environment values of the connection, per id (the empty id is the global environment,
 * any other id is a session). Values the peer sends (thinEnvironmentValues) are kept and
 * announced on changeNotifier with the keys and the id. Values of our own are sent with
 * sendValue; setValue(..., false) holds a value until the next send for the same id.
 */
public class EnvironmentManager implements RequestHandler
{
	/**
	 * Fired with the set of keys received in one message and the id they belong to.
	 */
	public final ChangeNotifier2<EnumSet<EnvKey>, ByteArray> changeNotifier = new ChangeNotifier2<EnumSet<EnvKey>, ByteArray>();

	private final MessageHub hub;
	private final Map<ByteArray, Map<EnvKey, String>> values = new HashMap<ByteArray, Map<EnvKey, String>>();
	/**
	 * Values held by setValue(..., false), grouped by id until the next send for that id.
	 */
	private final Map<ByteArray, Map<EnvKey, String>> pending = new HashMap<ByteArray, Map<EnvKey, String>>();

	public EnvironmentManager(MessageHub hub)
	{
		this.hub = hub;
	}

	/** The value the peer sent for this key and id, or defaultValue. */
	public synchronized String getValue(EnvKey key, String defaultValue, ByteArray id)
	{
		Map<EnvKey, String> map = values.get(id);
		String value = map == null ? null : map.get(key);
		return value == null ? defaultValue : value;
	}

	public void sendValue(EnvKey key, String value)
	{
		setValue(key, value, EmptyConstants.EMPTY_WRAPPED, true);
	}

	public void sendValue(EnvKey key, String value, ByteArray id)
	{
		setValue(key, value, id, true);
	}

	public void setValue(EnvKey key, String value, boolean send)
	{
		setValue(key, value, EmptyConstants.EMPTY_WRAPPED, send);
	}

	/** Sends the value with those held for the same id, or (send false) holds it. */
	public void setValue(EnvKey key, String value, ByteArray id, boolean send)
	{
		Map<EnvKey, String> batch;
		synchronized (this)
		{
			batch = pending.get(id);
			if (batch == null)
			{
				// An EnumMap, so a batch is written in EnvKey declaration order and a repeated key
				// keeps only its latest value.
				batch = new EnumMap<EnvKey, String>(EnvKey.class);
				pending.put(id, batch);
			}
			batch.put(key, value);
			if (!send)
			{
				return;
			}
			// The batch leaves pending before encoding, so a later setValue for this id starts a
			// new batch.
			pending.remove(id);
		}
		CompressedOutputStream out = new CompressedOutputStream();
		try
		{
			// Layout: id bytes, count, then per entry the key id and its string value.
			out.writeBytes(id.getBytes());
			out.writeVarInt(batch.size());
			for (Map.Entry<EnvKey, String> entry : batch.entrySet())
			{
				out.writeVarInt(entry.getKey().getId());
				out.writeString(entry.getValue());
			}
		}
		catch (IOException e)
		{
			Logger.logWarning("EnvironmentManager", e);
			return;
		}
		Logger.debug("EnvironmentManager", "Sending " + batch + " [" + id + "]");
		// Sent with flags 0 and no callback.
		hub.getConnection().send(new ThinMessage(ThinMessageType.thinEnvironmentValues, 0, out.toByteArray(), null));
	}

	/** Forgets all values, received and held (the connection ended). */
	public synchronized void reset()
	{
		values.clear();
		pending.clear();
	}

	@Override
	public ThinMessageType getType()
	{
		return ThinMessageType.thinEnvironmentValues;
	}

	@Override
	public void readFrom(ThinMessage message)
	{
		CompressedInputStream in = new CompressedInputStream(message.getPayload());
		ByteArray id;
		EnumSet<EnvKey> keys = EnumSet.noneOf(EnvKey.class);
		try
		{
			id = new ByteArray(in.readBytes());
			int count = in.readVarInt();
			for (int i = 0; i < count; i++)
			{
				int keyId = in.readVarInt();
				String value = in.readString();
				// The value is read before the key check, so skipping an unknown key keeps the
				// stream aligned for the next entry.
				EnvKey key = EnvKey.fromId(keyId);
				if (key == null)
				{
					Logger.warning("EnvironmentManager", "Ignoring unknown environment key " + keyId);
					continue;
				}
				// Locked per entry, so getValue may see part of a message while it is being
				// stored.
				synchronized (this)
				{
					Map<EnvKey, String> map = values.get(id);
					if (map == null)
					{
						map = new EnumMap<EnvKey, String>(EnvKey.class);
						values.put(id, map);
					}
					map.put(key, value);
				}
				keys.add(key);
			}
		}
		catch (IOException e)
		{
			Logger.warning("EnvironmentManager", "Reading " + getType() + " FAILED");
			Logger.logWarning("EnvironmentManager", e);
			// Keys stored before the failure stay stored, but no change is fired for them.
			return;
		}
		// Nothing is fired when every key was unknown or the count was 0.
		if (!keys.isEmpty())
		{
			changeNotifier.fire(keys, id);
		}
	}
}
