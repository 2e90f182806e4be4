package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinScreenKeyboardEvent;
import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Three-field sender in this order: a variableIntCodec integer, a boolean, then an atom ByteArray.
 */
public class ScreenKeyboardEvent extends TripleCodecSender<Integer,Boolean,ByteArray>
{
    public ScreenKeyboardEvent(Connection connection)
    {
        super(connection,
              thinScreenKeyboardEvent,
              variableIntCodec,
              booleanCodec,
              atomCodec);
    }
}
