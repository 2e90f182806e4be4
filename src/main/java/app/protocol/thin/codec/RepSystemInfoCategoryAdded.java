/*
 * Binds thinRepSystemInfoCategoryAdded to QuintFieldMessage with an atomCodec field, two dataCodec
 * fields and then two strings.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

public class RepSystemInfoCategoryAdded extends QuintFieldMessage<ByteArray, ByteArray, ByteArray, String, String> {
    public RepSystemInfoCategoryAdded(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSystemInfoCategoryAdded, Codecs.atomCodec, Codecs.dataCodec, Codecs.dataCodec, Codecs.stringCodec, Codecs.stringCodec);
    }
}
