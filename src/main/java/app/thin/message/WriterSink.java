package app.thin.message;

import app.util.events.ValueCallback;

/** Hands each outgoing message to the writer. */
public class WriterSink implements ValueCallback<Message2>
{
	private final MessageWriter writer;

	public WriterSink(MessageWriter writer)
	{
		this.writer = writer;
	}

	@Override
	public void onValue(Message2 message)
	{
		writer.send(message);
	}
}
