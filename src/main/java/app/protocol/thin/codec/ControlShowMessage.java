/*
 * Binds the show-message type to three codecs, so the base message encodes and decodes its fields
 * in exactly the order the codecs are passed.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A message for the user from the appliance: the text, the title, then a data field.
 */
public class ControlShowMessage extends TripleFieldMessage<String, String, ByteArray>
{
	public ControlShowMessage(final Connection connection)
	{
		// Both string codecs come before the data codec, so the data field is always the last
		// thing in the payload.
		super(connection, ThinMessageType.thinControlShowMessage, stringCodec, stringCodec, dataCodec);
	}
}
