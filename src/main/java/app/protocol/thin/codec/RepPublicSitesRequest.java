/*
 * Sends a public-sites request with an empty payload, since ThinWriteCommand takes only the
 * message type.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Asks for the public sites. No fields.
 */
public class RepPublicSitesRequest extends ThinWriteCommand
{
	public RepPublicSitesRequest(final Connection connection)
	{
		// No codec is passed because there are no fields to encode.
		super(connection, ThinMessageType.thinRepPublicSitesRequest);
	}
}
