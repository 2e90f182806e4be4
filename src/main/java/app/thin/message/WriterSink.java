/*
 * Forwards every ThinMessage that a notifier fires to MessageWriter.send, on whatever thread the
 * subscription delivers it.
 */
package app.thin.message;

import app.util.events.ValueCallback;

/** Hands each outgoing message to the writer. */
public class WriterSink implements ValueCallback<ThinMessage>
{
	private final MessageWriter writer;

	public WriterSink(MessageWriter writer)
	{
		this.writer = writer;
	}

	@Override
	public void onValue(ThinMessage message)
	{
		writer.send(message);
	}
}
