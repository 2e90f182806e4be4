/*
 * Sends a Jump Groups request whose payload is a single boolean.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks for the Jump Groups: true for the full list, false for the pinnable ones.
 */
public class RepJumpGroupsRequest extends ThinValueWriter<Boolean>
{
	public RepJumpGroupsRequest(final Connection connection)
	{
		// booleanCodec is the only codec, so the payload holds just that one flag.
		super(connection, ThinMessageType.thinRepJumpGroupsRequest, booleanCodec);
	}
}
