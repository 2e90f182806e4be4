/*
 * Holds one handler per message type and a Connection through which outgoing messages reach
 * writerSignal. Incoming messages enter through dispatch, which hands the lookup and handler call
 * to the delivery executor. register may run on another thread, so the handler map is read and
 * written under the hub's lock.
 */
package app.thin.message;

import app.protocol.thin.codec.RequestHandler;
import app.util.Logger;
import app.util.events.ValueNotifier;
import app.util.events.Schedulers;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Routes each incoming message to the RequestHandler registered for its type, on the main
 * thread (Schedulers.mainThread()), and carries outgoing messages: senders write through
 * getConnection(), which fires writerSignal (a WriterSink passes them to the MessageWriter). One
 * handler per type; a message with no handler is dropped.
 */
public class MessageHub
{
	/**
	 * Carries every outgoing message; nothing is written unless a listener passes it on.
	 */
	public final ValueNotifier<ThinMessage> writerSignal = new ValueNotifier<ThinMessage>();

	private final Connection connection = new Connection(this);
	/**
	 * Keyed by type, so registering a second handler for the same type replaces the first.
	 */
	private final Map<ThinMessageType, RequestHandler> handlers = new EnumMap<ThinMessageType, RequestHandler>(ThinMessageType.class);
	private final Executor delivery;

	public MessageHub()
	{
		this(Schedulers.mainThread());
	}

	/** Delivers incoming messages on the given executor instead (a peer outside the app). */
	public MessageHub(Executor delivery)
	{
		this.delivery = delivery;
	}

	/** The connection that codec readers and senders on this hub are built with. */
	public Connection getConnection()
	{
		return connection;
	}

	public synchronized void register(RequestHandler handler)
	{
		handlers.put(handler.getType(), handler);
	}

	/** Routes environment messages to the EnvironmentManager. */
	public void attach(EnvironmentManager environment)
	{
		register(environment);
	}

	public void dispatch(final ThinMessage message)
	{
		// Returns at once; ordering between messages depends on the executor.
		delivery.execute(new Runnable()
		{
			@Override
			public void run()
			{
				RequestHandler handler;
				synchronized (MessageHub.this)
				{
					// An unknown id gives a null type, which EnumMap.get answers with null, so
					// such messages are dropped below too.
					handler = handlers.get(message.getMessageType());
				}
				if (handler == null)
				{
					Logger.debug("MessageHub", "No handler for " + message.getMessageType());
					return;
				}
				// Called outside the lock, so a handler may register other handlers without
				// deadlock.
				handler.readFrom(message);
			}
		});
	}
}
