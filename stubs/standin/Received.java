package standin;

import app.codec.io.CompressedInputStream;
import app.protocol.thin.codec.Codecs.Codec;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.util.holder.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * One message the app sent, as the stand-in recorded it: its type, its payload, the connection it
 * came on, and what the area that handled it made of it ({@link #note}).
 */
public class Received {
    public final Link link;
    public final ThinMessageType type;
    public final int typeId;
    public final byte[] payload;
    /** Set by the area that read it (for example the user of a login); null otherwise. */
    public volatile String note;

    Received(Link link, ThinMessage message) {
        this.link = link;
        this.type = message.getMessageType();
        this.typeId = message.getTypeId();
        this.payload = message.getPayload();
    }

    /** The payload's fields, read in order with the codecs given (the same codecs the app wrote with). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Object> read(Codec... codecs) throws IOException {
        CompressedInputStream in = new CompressedInputStream(payload);
        List<Object> values = new ArrayList<>();
        for (Codec codec : codecs) {
            ValueHolder holder = new ValueHolder();
            if (!codec.decode(in, link.getConnection(), holder)) {
                throw new IOException("Cannot read " + codec.describe(null) + " in " + type);
            }
            values.add(holder.get());
        }
        return values;
    }

    @Override
    public String toString() {
        return (type == null ? "type " + typeId : type.name()) + (note == null ? "" : " " + note);
    }
}
