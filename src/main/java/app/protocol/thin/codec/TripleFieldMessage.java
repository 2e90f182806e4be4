package app.protocol.thin.codec;

import java.io.IOException;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.Codec;
import app.util.Logger;
import app.util.events.ChangeNotifier3;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;

/**
 * Three-field counterpart of DualFieldMessage. Fields are decoded from the payload in codec order
 * and delivered together to listeners.
 */
class TripleFieldMessage<T1, T2, T3> extends ChangeNotifier3<T1, T2, T3> implements RequestHandler
{
    protected Connection connection;
    protected ThinMessageType messageType;
    protected Codec<T1> c1;
    protected Codec<T2> c2;
    protected Codec<T3> c3;
    protected String logTag;

    public TripleFieldMessage(Connection connection,
                              ThinMessageType messageType,
                              Codec<T1> c1,
                              Codec<T2> c2,
                              Codec<T3> c3)
    {
        this.connection = connection;
        this.messageType = messageType;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.logTag = this.getClass().getSimpleName();
    }

    /**
     * Overridable switch. False skips only the debug line; decoding and notification still run.
     */
    protected boolean isLoggingEnabled()
    {
        return true;
    }

    @Override
    public ThinMessageType getType()
    {
        return messageType;
    }

    @Override
    public void readFrom(ThinMessage msg)
    {

        CompressedInputStream in = new CompressedInputStream(msg.getPayload());
        ValueHolder<T1> f1 = new ValueHolder<T1>();
        ValueHolder<T2> f2 = new ValueHolder<T2>();
        ValueHolder<T3> f3 = new ValueHolder<T3>();

        boolean decoded;

        try
        {
            // && short-circuits. Once a codec returns false, the remaining codecs are not called
            // and their holders stay fresh. Listeners still get the values.
            decoded = c1.decode(in, connection, f1) &&
                      c2.decode(in, connection, f2) &&
                      c3.decode(in, connection, f3);
            if (isLoggingEnabled())
            {
                Logger.debug(logTag, "Reading " + (decoded ? "" : "partial ") + messageType + " -----[[ " +
                                       c1.describe(f1.get()) + ", " +
                                       c2.describe(f2.get()) + ", " +
                                       c3.describe(f3.get()) + " ]]-----");
            }

            fire(f1.get(), f2.get(), f3.get());

        }
        catch (IOException ex)
        {
            // An IOException from decoding skips notification. Listeners therefore see a full
            // decode, a partial decode or nothing.
            Logger.warning(logTag, "Reading " + messageType + " FAILED");
            Logger.logWarning(logTag, ex);
        }
    }
}
