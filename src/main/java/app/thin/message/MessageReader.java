/*
 * Runs one thread that reads frames until stopped or until the stream fails. Each frame becomes a
 * ThinMessage fired on messageQueue on that thread. setStopped only sets a flag; a read that is
 * blocked ends when the socket is closed.
 */
package app.thin.message;

import app.util.Logger;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads frames (see ThinMessage) from the socket on its own thread and fires each on messageQueue.
 * A read error, or the end of the stream, fires errorSignal once, unless the reader was stopped.
 */
public class MessageReader
{
	public final ValueNotifier<ThinMessage> messageQueue = new ValueNotifier<ThinMessage>();
	public final ChangeNotifier errorSignal = new ChangeNotifier();

	private final DataInputStream input;
	/**
	 * Volatile so the reader thread sees a stop set from another thread.
	 */
	private volatile boolean stopped;

	public MessageReader(DataInputStream input)
	{
		this.input = input;
	}

	public void start()
	{
		new Thread("MessageReader")
		{
			@Override
			public void run()
			{
				try
				{
					while (!stopped)
					{
						int typeId = input.readUnsignedShort();
						int flags = input.readUnsignedShort();
						int length = input.readInt();
						// readInt is signed, so a u32 length above 2147483647 reads as negative
						// and is rejected as an error.
						if (length < 0)
						{
							throw new IOException("Bad frame length " + length);
						}
						byte[] payload = new byte[length];
						input.readFully(payload);
						// Checked again because the reads above may have blocked while the reader
						// was stopped.
						if (!stopped)
						{
							messageQueue.fire(new ThinMessage(typeId, flags, payload));
						}
					}
				}
				catch (IOException e)
				{
					// Closing the socket after a stop throws here; the flag keeps that from being
					// reported. End of stream throws EOFException and is reported.
					if (!stopped)
					{
						Logger.logWarning("MessageReader", e);
						errorSignal.fire();
					}
				}
			}
		}.start();
	}

	/** A stopped reader delivers nothing more; its thread ends when the socket is closed. */
	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}
}
