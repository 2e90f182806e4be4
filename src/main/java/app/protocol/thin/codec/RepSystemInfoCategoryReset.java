/*
 * Reads a category-reset notice as two fields decoded in order by the dual base message.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import static app.protocol.thin.codec.Codecs.*;

/**
 * The data of a system information category is about to be sent again: the session atom, then the
 * category (data).
 */
public class RepSystemInfoCategoryReset extends DualFieldMessage<ByteArray, ByteArray>
{
	public RepSystemInfoCategoryReset(final Connection connection)
	{
		// The session comes through atomCodec and the category through dataCodec, so the category
		// arrives as a ByteArray.
		super(connection, ThinMessageType.thinRepSystemInfoCategoryReset, atomCodec, dataCodec);
	}
}
