package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class ScreenSetSpecialActions extends TripleFieldMessage<ByteArray, String, Boolean> {
    public ScreenSetSpecialActions(Connection thinClient) {
        // The boolean is wrapped in a protocol addition marker codec, like RepLoginResult's second
        // string.
        super(thinClient, ThinMessageType.thinScreenSetSpecialActions, Codecs.atomCodec, Codecs.stringCodec, new Codecs.ProtocolAdditionMarkerType<Boolean>(Codecs.booleanCodec));
    }
}
