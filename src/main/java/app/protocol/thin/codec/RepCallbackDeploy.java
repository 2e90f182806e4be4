/*
 * Sends a callback-button deployment as five values, written by QuintCodecSender in the order its
 * codecs are listed.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Deploys a callback button from a session: the session atom, the button name, the queue (data),
 * the expiry in seconds (var int) and the profile (data).
 */
public class RepCallbackDeploy extends QuintCodecSender<ByteArray, String, ByteArray, Integer, ByteArray>
{
	public RepCallbackDeploy(final Connection connection)
	{
		// The var int expiry sits between two data codecs, so the queue and profile arguments must
		// not be swapped when calling write.
		super(connection, ThinMessageType.thinRepCallbackDeploy, atomCodec, stringCodec, dataCodec, variableIntCodec, dataCodec);
	}
}
