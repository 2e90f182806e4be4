/*
 * Queues messages from any thread and writes them on one writer thread. Each message is written as
 * a header plus payload and flushed, and its callback is then called on that thread. setStopped
 * interrupts the thread to end it.
 */
package app.thin.message;

import app.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued messages as frames (see ThinMessage) on its own thread, in the order they were
 * queued. Messages queued before start() are written once it runs.
 */
public class MessageWriter
{
	private final DataOutputStream output;
	/**
	 * Unbounded, so send never blocks and never refuses a message.
	 */
	private final BlockingQueue<ThinMessage> queue = new LinkedBlockingQueue<ThinMessage>();
	private volatile boolean stopped;
	private Thread thread;

	public MessageWriter(DataOutputStream output)
	{
		this.output = output;
	}

	public void send(ThinMessage message)
	{
		queue.add(message);
	}

	public synchronized void start()
	{
		thread = new Thread("MessageWriter")
		{
			@Override
			public void run()
			{
				try
				{
					while (!stopped)
					{
						// Blocks until a message arrives; an interrupt from setStopped leaves here
						// through InterruptedException.
						ThinMessage message = queue.take();
						// writeShort keeps the low 16 bits, matching the u16 header fields.
						output.writeShort(message.getTypeId());
						output.writeShort(message.getFlags());
						output.writeInt(message.getPayload().length);
						output.write(message.getPayload());
						// Flushed per message, so the callback only runs after the bytes left the
						// stream.
						output.flush();
						if (message.getCallback() != null)
						{
							message.getCallback().onSent(message);
						}
					}
				}
				catch (InterruptedException e)
				{
					// stopped
				}
				catch (IOException e)
				{
					// An error after a stop comes from the closed socket and is not logged.
					if (!stopped)
					{
						Logger.logWarning("MessageWriter", e);
					}
				}
			}
		};
		thread.start();
	}

	/** A stopped writer drops what is still queued and ends its thread. */
	public synchronized void setStopped(boolean stopped)
	{
		this.stopped = stopped;
		if (stopped && thread != null)
		{
			// The interrupt wakes a thread blocked in take; a write that is blocked is not ended
			// by it.
			thread.interrupt();
		}
	}
}
