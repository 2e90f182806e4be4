/*
 * Encodes two values with their own codecs into one CompressedOutputStream and sends the bytes as
 * a single ThinMessage of the configured type. Subclasses only choose the type and the two codecs;
 * callers then call write with both values, the flags and a callback.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.MessageCallback;
import app.thin.message.ThinMessageType;
import app.util.Logger;
import app.codec.io.CompressedOutputStream;

class ThinPairWriter<PrimType1, PrimType2> extends BaseSender {
    protected Codecs.Codec<PrimType1> firstCodec;
    protected Codecs.Codec<PrimType2> secondCodec;

    ThinPairWriter(Connection thinClient, ThinMessageType type, Codecs.Codec<PrimType1> firstCodec, Codecs.Codec<PrimType2> secondCodec) {
        super(thinClient, type);
        this.firstCodec = firstCodec;
        this.secondCodec = secondCodec;
    }

    public void write(PrimType1 first, PrimType2 second, int flags, MessageCallback callback) {
        CompressedOutputStream out = new CompressedOutputStream();
        // The && short-circuits, so a failed first encode skips the second; either failure sends
        // nothing, and the callback is never attached to a message.
        boolean success =
                firstCodec.encode(out, first, thinClient) &&
                        secondCodec.encode(out, second, thinClient);
        if (!success) {
            Logger.warning(className, "Writing " + type + " FAILED");
        } else {
            if (shouldLog())
                Logger.debug(className, "Writing " + type + " -----[[ " + firstCodec.describe(first) + ", " + secondCodec.describe(second) + " ]]-----");
            ThinMessage message = new ThinMessage(type, flags, out.toByteArray(), callback);
            send(message);
        }
    }
}
