/*
 * Contract: consume a ThinMessage and report which message type is handled.
 */
package app.protocol.thin.codec;

import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;

public interface RequestHandler
{
	void readFrom(final ThinMessage message);
	ThinMessageType getType();
}
