/*
 * Sends a callback-info request whose whole payload is one atom-encoded value, through the
 * single-value writer.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks for the queues and profiles a callback button can use (answered by CallbackInfoResponse).
 */
public class RepCallbackInfoRequest extends ThinValueWriter<ByteArray>
{
	public RepCallbackInfoRequest(final Connection connection)
	{
		// atomCodec is the only codec, so the payload holds nothing but the session atom.
		super(connection, ThinMessageType.thinRepCallbackInfoRequest, atomCodec);
	}
}
