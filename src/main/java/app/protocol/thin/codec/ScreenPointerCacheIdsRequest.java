/*
 * Sets the thinScreenPointerCacheIds message to carry one list of ByteArray values, each element
 * coded with dataCodec inside an ArrayListType.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.util.List;

import static app.protocol.thin.codec.Codecs.*;

public class ScreenPointerCacheIdsRequest extends ThinValueWriter<List<ByteArray>>
{
	public ScreenPointerCacheIdsRequest(final Connection connection)
	{
		super(connection, ThinMessageType.thinScreenPointerCacheIds, new ArrayListType<>(dataCodec));
	}
}
