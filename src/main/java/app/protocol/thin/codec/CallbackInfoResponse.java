package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepCallbackInfoResponse;
import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;

import java.util.Map;

import app.thin.message.Connection;
import app.protocol.thin.codec.Codecs.LinkedHashMapType;
import app.util.ByteArray;

/**
 * Incoming message: an atom followed by two maps of string keys to data values. Each map has its
 * own LinkedHashMapType instance.
 */
public class CallbackInfoResponse extends TripleFieldMessage<ByteArray, Map<String, ByteArray>, Map<String, ByteArray>>
{
    public CallbackInfoResponse(Connection connection)
    {
        super(connection, thinRepCallbackInfoResponse,
              atomCodec,
              new LinkedHashMapType<String, ByteArray>(stringCodec, dataCodec),
              new LinkedHashMapType<String, ByteArray>(stringCodec, dataCodec));
    }
}
