package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * Two var ints come before the atom-encoded byte array.
 */
public class ScreenSetSize extends TripleFieldMessage<Integer, Integer, ByteArray> {
    public ScreenSetSize(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenSetSize, Codecs.variableIntCodec, Codecs.variableIntCodec, Codecs.atomCodec);
    }
}
