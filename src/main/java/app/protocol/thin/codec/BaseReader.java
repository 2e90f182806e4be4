/*
 * Decodes an incoming message that has a single field and notifies listeners. readFrom wraps the
 * payload in a CompressedInputStream and decodes it with the one codec into a fresh holder. It
 * then logs the result and fires the value through ValueNotifier. getType reports which message
 * type the reader handles. An IOException during decoding is only logged, and nothing is fired.
 */
package app.protocol.thin.codec;

import app.codec.io.CompressedInputStream;
import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.util.Logger;
import app.util.events.ValueNotifier;
import app.util.holder.ValueHolder;

import java.io.IOException;

/**
 * Base for one-field incoming messages: decodes the payload and hands the value to listeners.
 */
class BaseReader<T> extends ValueNotifier<T> implements RequestHandler
{
	protected Connection connection;
	protected ThinMessageType messageType;
	protected Codecs.Codec<T> c1;
	protected String logTag;

	public BaseReader(Connection connection, ThinMessageType messageType, Codecs.Codec<T> c1)
	{
		this.connection = connection;
		this.messageType = messageType;
		this.c1 = c1;
		// getClass resolves to the concrete subclass, so each log line carries the subclass name.
		this.logTag = getClass().getSimpleName();
	}

	@Override
	public ThinMessageType getType()
	{
		return messageType;
	}

	@Override
	public void readFrom(ThinMessage msg)
	{
		CompressedInputStream in = new CompressedInputStream(msg.getPayload());
		ValueHolder<T> f1 = new ValueHolder<T>();
		try
		{
			boolean decoded = c1.decode(in, connection, f1);
			// A false from decode still fires, with whatever the holder contains, possibly null.
			// Only the log line marks the message as partial.
			Logger.debug(logTag, "Reading " + (decoded ? "" : "partial ") + messageType + " -----[[ " + c1.describe(f1.get()) + " ]]-----");
			fire(f1.get());
		}
		catch (IOException ex)
		{
			Logger.warning(logTag, "Reading " + messageType + " FAILED");
			Logger.logWarning(logTag, ex);
		}
	}
}
