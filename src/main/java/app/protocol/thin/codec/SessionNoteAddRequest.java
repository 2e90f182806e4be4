/*
 * Configures thinRepSessionNoteAdd as a pair of fields: an atom-coded ByteArray followed by a
 * string, in that order, through ThinPairWriter.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

public class SessionNoteAddRequest extends ThinPairWriter<ByteArray, String>
{
	public SessionNoteAddRequest(final Connection connection)
	{
		super(connection, ThinMessageType.thinRepSessionNoteAdd, atomCodec, stringCodec);
	}
}
