package app.thin.message;

import android.os.Handler;
import android.os.Looper;

import app.protocol.thin.codec.RequestHandler;
import app.util.Logger;
import app.util.events.ActivityTracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Routes each incoming message to the RequestHandler registered for its type, on the main
 * thread, and carries outgoing messages: senders write through getConnection(), which fires
 * writerSignal (a WriterSink passes them to the MessageWriter). One handler per type; a message
 * with no handler is dropped.
 */
public class MessageHub
{
	public final ActivityTracker<Message2> writerSignal = new ActivityTracker<Message2>();

	private final Connection connection = new Connection(this);
	private final Map<ThinMessageType, RequestHandler> handlers = new EnumMap<ThinMessageType, RequestHandler>(ThinMessageType.class);
	private final Handler mainThread = new Handler(Looper.getMainLooper());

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

	public void dispatch(final Message2 message)
	{
		mainThread.post(new Runnable()
		{
			@Override
			public void run()
			{
				RequestHandler handler;
				synchronized (MessageHub.this)
				{
					handler = handlers.get(message.getMessageType());
				}
				if (handler == null)
				{
					Logger.debug("MessageHub", "No handler for " + message.getMessageType());
					return;
				}
				handler.readFrom(message);
			}
		});
	}
}
