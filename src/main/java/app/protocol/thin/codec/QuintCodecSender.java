/*
 * Encodes five values into one compressed buffer, one codec per value, and hands the finished
 * payload to the inherited send as a single message. The constructor fixes the five codecs once,
 * and each write reuses them, so every message from one instance has the same layout. For
 * RepCallbackDeploy, for example, the payload is atom, string, data, var int, then data.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.MessageCallback;
import app.thin.message.ThinMessageType;
import app.util.Logger;
import app.codec.io.CompressedOutputStream;

/**
 * Sender that writes five codec-encoded values back to back into one payload, like ThinPairWriter.
 */
class QuintCodecSender<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5> extends BaseSender {
    protected Codecs.Codec<PrimType1> firstCodec;
    protected Codecs.Codec<PrimType2> secondCodec;
    protected Codecs.Codec<PrimType3> thirdCodec;
    protected Codecs.Codec<PrimType4> fourthCodec;
    protected Codecs.Codec<PrimType5> fifthCodec;

    QuintCodecSender(Connection thinClient, ThinMessageType type, Codecs.Codec<PrimType1> firstCodec, Codecs.Codec<PrimType2> secondCodec, Codecs.Codec<PrimType3> thirdCodec, Codecs.Codec<PrimType4> fourthCodec, Codecs.Codec<PrimType5> fifthCodec) {
        super(thinClient, type);
        this.firstCodec = firstCodec;
        this.secondCodec = secondCodec;
        this.thirdCodec = thirdCodec;
        this.fourthCodec = fourthCodec;
        this.fifthCodec = fifthCodec;
    }

    public void write(PrimType1 first, PrimType2 second, PrimType3 third, PrimType4 fourth, PrimType5 fifth, int flags, MessageCallback callback) {
        CompressedOutputStream out = new CompressedOutputStream();
        // The && chain stops at the first failing encode, so the values after it are skipped and
        // the buffer is thrown away.
        boolean success =
                firstCodec.encode(out, first, thinClient) &&
                        secondCodec.encode(out, second, thinClient) &&
                        thirdCodec.encode(out, third, thinClient) &&
                        fourthCodec.encode(out, fourth, thinClient) &&
                        fifthCodec.encode(out, fifth, thinClient);
        // A failed encode sends nothing and never passes the callback on, so no reply can arrive
        // for this write.
        if (!success) {
            Logger.warning(className, "Writing " + type + " FAILED");
        } else {
            // The five describe calls run only when logging is on, keeping the string building off
            // the normal path.
            if (shouldLog())
                Logger.debug(className, "Writing " + type + " -----[[ " + firstCodec.describe(first) + ", " + secondCodec.describe(second) + ", " + thirdCodec.describe(third) + ", " + fourthCodec.describe(fourth) + ", " + fifthCodec.describe(fifth) + " ]]-----");
            // The flags and callback given to write travel with the message unchanged.
            ThinMessage message = new ThinMessage(type, flags, out.toByteArray(), callback);
            send(message);
        }
    }
}
