package app.protocol.thin.codec;

import app.thin.message.Message2;
import app.thin.message.ThinMessageType;

/**
 * One handler per message type. getType reports which type readFrom expects.
 */
public interface RequestHandler
{
	void readFrom(final Message2 message);
	ThinMessageType getType();
}
