/*
 * Binds the session-key TTL list response type to a two-field message. The var-int field is
 * decoded first, then string keys mapped to var-int values, in the order DualFieldMessage applies
 * its codecs.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

import java.util.Map;

import static app.protocol.thin.codec.Codecs.*;

/**
 * Field order is a var-int, then a map from string keys to var-int values.
 */
public class SessionKeyTtlListResponse extends DualFieldMessage<Integer, Map<String, Integer>>
{
	public SessionKeyTtlListResponse(final Connection connection)
	{
		super(
			connection,
			ThinMessageType.thinRepSessionKeyTtlListResponse,
			variableIntCodec,
			new LinkedHashMapType<>(stringCodec, variableIntCodec)
		);
	}
}
