package app.protocol.thin.codec;

import java.io.IOException;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.Codec;
import app.util.Logger;
import app.util.events.ChangeNotifier6;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;

/**
 * Six-field reader following the same pattern as the other field-message bases. Values reach
 * listeners through ChangeNotifier6.
 */
class SextFieldMessage<T1    , T2, T3, T4, T5, T6> extends ChangeNotifier6<T1    , T2, T3, T4, T5, T6> implements RequestHandler
{
    protected Connection connection;
    protected ThinMessageType messageType;
    protected Codec<T1    > c1;
    protected Codec<T2> c2;
    protected Codec<T3> c3;
    protected Codec<T4> c4;
    protected Codec<T5> c5;
    protected Codec<T6> c6;
    protected String logTag;

    public SextFieldMessage(Connection connection,
                            ThinMessageType messageType,
                            Codec<T1    > c1,
                            Codec<T2> c2,
                            Codec<T3> c3,
                            Codec<T4> c4,
                            Codec<T5> c5,
                            Codec<T6> c6)
    {
        this.connection = connection;
        this.messageType = messageType;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.c4 = c4;
        this.c5 = c5;
        this.c6 = c6;
        this.logTag = this.getClass().getSimpleName();
    }

    /**
     * Overridable. Returning false skips only the debug line, not decoding or notification.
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
        // New holders per call keep values from one message out of the next.
        ValueHolder<T1    > f1 = new ValueHolder<T1>();
        ValueHolder<T2> f2 = new ValueHolder<T2>();
        ValueHolder<T3> f3 = new ValueHolder<T3>();
        ValueHolder<T4> f4 = new ValueHolder<T4>();
        ValueHolder<T5> f5 = new ValueHolder<T5>();
        ValueHolder<T6> f6 = new ValueHolder<T6>();

        boolean decoded;

        try
        {

            // Decoding stops at the first codec returning false. Later holders stay fresh and the
            // debug line says partial, but listeners are still notified.
            decoded = c1.decode(in, connection, f1) &&
                      c2.decode(in, connection, f2) &&
                      c3.decode(in, connection, f3) &&
                      c4.decode(in, connection, f4) &&
                      c5.decode(in, connection, f5) &&
                      c6.decode(in, connection, f6);

            if ( isLoggingEnabled() )
            {
                Logger.debug(logTag, "Reading " + (decoded ? "" : "partial ") + messageType + " -----[[ " +
                                       c1.describe(f1.get()) + ", " +
                                       c2.describe(f2.get()) + ", " +
                                       c3.describe(f3.get()) + ", " +
                                       c4.describe(f4.get()) + ", " +
                                       c5.describe(f5.get()) + ", " +
                                       c6.describe(f6.get()) + " ]]-----");
            }

            fire(f1.get(), f2.get(), f3.get(), f4.get(), f5.get(), f6.get());

        }
        catch (IOException ex)
        {
            // An IOException from decoding skips notification. Fields decoded before it are
            // discarded with the local holders.
            Logger.warning(logTag, "Reading " + messageType + " FAILED");
            Logger.logWarning(logTag, ex);
        }

    }
}
