package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

/**
 * The integer goes first as a var int, before the atom-encoded byte array.
 */
public class ScreenRequestFormat extends ThinPairWriter<Integer, ByteArray> {
    public ScreenRequestFormat(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenRequestFormat, Codecs.variableIntCodec, Codecs.atomCodec);
    }
}
