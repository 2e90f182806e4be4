/*
 * Holds what every outgoing message needs: the connection, the message type, and the concrete
 * subclass name for logs. A finished ThinMessage is sent through that connection.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;

/**
 * Base of the outgoing messages: sends through the connection, logs under the class name.
 */
class BaseSender
{
	protected final Connection thinClient;
	protected final ThinMessageType type;
	protected final String className;

	protected BaseSender(Connection thinClient, ThinMessageType type)
	{
		this.thinClient = thinClient;
		this.type = type;
		// getClass gives the subclass name, not BaseSender.
		this.className = getClass().getSimpleName();
	}

	protected void send(ThinMessage message)
	{
		thinClient.send(message);
	}

	/** Overridable: false keeps the message out of the debug log. */
	protected boolean shouldLog()
	{
		return true;
	}
}
