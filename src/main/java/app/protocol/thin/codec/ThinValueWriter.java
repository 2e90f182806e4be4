/*
 * Encodes one value with a single codec and sends the resulting bytes as one ThinMessage of the
 * configured type, the one-field counterpart of ThinPairWriter.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.MessageCallback;
import app.thin.message.ThinMessageType;
import app.util.Logger;
import app.codec.io.CompressedOutputStream;

class ThinValueWriter<PrimType1> extends BaseSender {
    protected Codecs.Codec<PrimType1> valueCodec;
    ThinValueWriter(Connection thinClient, ThinMessageType type, Codecs.Codec<PrimType1> codec) {
        super(thinClient, type);
        this.valueCodec = codec;
    }

    public void write(PrimType1 value, int flags, MessageCallback callback) {
        CompressedOutputStream out = new CompressedOutputStream();
        boolean success = valueCodec.encode(out, value, thinClient);
        // A failed encode only logs a warning; no message is built, so the callback given to write
        // is never passed on.
        if (!success) {
            Logger.warning(className, "Writing " + type + " FAILED");
        } else {
            if (shouldLog()) Logger.debug(className, "Writing " + type + " -----[[ " + valueCodec.describe(value) + " ]]-----");
            ThinMessage message = new ThinMessage(type, flags, out.toByteArray(), callback);
            send(message);
        }
    }
}
