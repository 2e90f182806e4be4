/*
 * Forwards each sent message to its hub's writerSignal; the constructor is package-private, so
 * only MessageHub creates one.
 */
package app.thin.message;

/**
 * The link that codec senders write through and that every encode/decode is given. It belongs to
 * one MessageHub and hands each message to the hub's writerSignal.
 */
public class Connection
{
	private final MessageHub hub;

	Connection(MessageHub hub)
	{
		this.hub = hub;
	}

	public void send(ThinMessage message)
	{
		hub.writerSignal.fire(message);
	}
}
