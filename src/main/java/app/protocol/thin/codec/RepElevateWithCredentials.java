/*
 * Sends an elevation request with credentials as four values, written in order by QuadCodecSender.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks to elevate the session with credentials: the session atom, the credential kind, the user
 * name and the password (both empty: the customer is prompted).
 */
public class RepElevateWithCredentials extends QuadCodecSender<ByteArray, ThinCredentials, String, String>
{
	public RepElevateWithCredentials(final Connection connection)
	{
		// The password goes through secretStringCodec while the user name goes through
		// stringCodec, so the two string arguments to write must not be swapped.
		super(connection, ThinMessageType.thinRepElevateWithCredentials, atomCodec, new EnumType<ThinCredentials>(), stringCodec, secretStringCodec);
	}
}
