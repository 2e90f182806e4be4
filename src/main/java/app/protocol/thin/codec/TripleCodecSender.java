/*
 * Encodes three values, each with the codec stored for its position, into one compressed output
 * buffer and sends the buffer as a single message. The codecs are fixed at construction and
 * applied in the same order on every write, so the decoding side must expect the same three in the
 * same order.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.MessageCallback;
import app.thin.message.ThinMessageType;
import app.util.Logger;
import app.codec.io.CompressedOutputStream;

/**
 * Sender that writes three codec-encoded values back to back into one payload, like ThinPairWriter.
 */
class TripleCodecSender<PrimType1, PrimType2, PrimType3> extends BaseSender {
    protected Codecs.Codec<PrimType1> firstCodec;
    protected Codecs.Codec<PrimType2> secondCodec;
    protected Codecs.Codec<PrimType3> thirdCodec;

    TripleCodecSender(Connection thinClient, ThinMessageType type, Codecs.Codec<PrimType1> firstCodec, Codecs.Codec<PrimType2> secondCodec, Codecs.Codec<PrimType3> thirdCodec) {
        super(thinClient, type);
        this.firstCodec = firstCodec;
        this.secondCodec = secondCodec;
        this.thirdCodec = thirdCodec;
    }

    public void write(PrimType1 first, PrimType2 second, PrimType3 third, int flags, MessageCallback callback) {
        CompressedOutputStream out = new CompressedOutputStream();
        // The && chain short-circuits: if one codec returns false, the later ones are not run and
        // nothing is sent.
        boolean success =
                firstCodec.encode(out, first, thinClient) &&
                        secondCodec.encode(out, second, thinClient) &&
                        thirdCodec.encode(out, third, thinClient);
        // On failure only a warning is logged; the callback never reaches a message.
        if (!success) {
            Logger.warning(className, "Writing " + type + " FAILED");
        } else {
            // The describe calls and the string concatenation run only when shouldLog is true.
            if (shouldLog())
                Logger.debug(className, "Writing " + type + " -----[[ " + firstCodec.describe(first) + ", " + secondCodec.describe(second) + ", " + thirdCodec.describe(third) + " ]]-----");
            // Built only after all three encodes succeeded, so the payload always carries every
            // field in codec order.
            ThinMessage message = new ThinMessage(type, flags, out.toByteArray(), callback);
            send(message);
        }
    }
}
