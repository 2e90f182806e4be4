/*
 * Sends an elevation request whose whole payload is one atom-encoded value.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks to elevate the session (ENV_REP_ELEVATE_VERSION 1: the appliance handles the credentials).
 */
public class RepElevate extends ThinValueWriter<ByteArray>
{
	public RepElevate(final Connection connection)
	{
		// No credentials go with this message; RepElevateWithCredentials carries them.
		super(connection, ThinMessageType.thinRepElevate, atomCodec);
	}
}
