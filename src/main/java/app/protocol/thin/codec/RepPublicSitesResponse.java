/*
 * Reads the public sites as one map, decoded by a LinkedHashMap codec with string keys and data
 * values.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.util.Map;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The public sites: name to id (data), in wire order.
 */
public class RepPublicSitesResponse extends BaseReader<Map<String, ByteArray>>
{
	public RepPublicSitesResponse(final Connection connection)
	{
		// A Map holds each key once, so two sites with the same name cannot both be kept.
		super(connection, ThinMessageType.thinRepPublicSitesResponse, new LinkedHashMapType<String, ByteArray>(stringCodec, dataCodec));
	}
}
