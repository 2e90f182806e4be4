package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepWebBrowserControl;
import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.u32Codec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Two-field writer: an atom ByteArray, then a u32Codec integer, in that order.
 */
public class WebBrowserControl extends ThinPairWriter<ByteArray,Integer>
{
    public WebBrowserControl(Connection connection)
    {
        super(connection, thinRepWebBrowserControl, atomCodec, u32Codec);
    }
}
