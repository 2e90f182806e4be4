/*
 * Reads the Jump Groups as one map, decoded by a LinkedHashMap codec with string keys and data
 * values.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.util.Map;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The Jump Groups: name to id (data), in wire order.
 */
public class RepJumpGroupsResponse extends BaseReader<Map<String, ByteArray>>
{
	public RepJumpGroupsResponse(final Connection connection)
	{
		// A Map holds each key once, so two groups with the same name cannot both be kept.
		super(connection, ThinMessageType.thinRepJumpGroupsResponse, new LinkedHashMapType<String, ByteArray>(stringCodec, dataCodec));
	}
}
