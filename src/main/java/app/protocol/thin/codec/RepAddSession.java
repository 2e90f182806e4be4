/*
 * Decodes a session entry as an atom followed by two maps, each map codec built from one codec for
 * its keys and one for its values.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.codec.tuple.Pair;
import app.util.ByteArray;

import java.util.Map;

import static app.protocol.thin.codec.Codecs.*;

/**
 * A session in a queue: its atom, its info map, then its detail items (name to a pair of strings).
 * Both maps keep the wire order.
 */
public class RepAddSession extends TripleFieldMessage<ByteArray, Map<String, String>, Map<String, Pair<String, String>>>
{
	public RepAddSession(final Connection connection)
	{
		// The second map nests a Tuple2Type of two string codecs as its value codec, so each
		// detail item is read as a name followed by two strings.
		super(connection, ThinMessageType.thinRepAddSession, atomCodec, new LinkedHashMapType<String, String>(stringCodec, stringCodec), new LinkedHashMapType<String, Pair<String, String>>(stringCodec, new Tuple2Type<String, String>(stringCodec, stringCodec)));
	}
}
