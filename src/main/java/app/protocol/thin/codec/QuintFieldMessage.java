package app.protocol.thin.codec;

import java.io.IOException;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.Codec;
import app.util.Logger;
import app.util.events.ChangeNotifier5;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;

/**
 * Five-field reader built like the other field-message bases. Fields decode in codec order and
 * reach listeners through ChangeNotifier5.
 */
class QuintFieldMessage<T1    , T2, T3, T4, T5> extends ChangeNotifier5<T1    , T2, T3, T4, T5> implements RequestHandler
{
    protected Connection connection;
    protected ThinMessageType messageType;
    protected Codec<T1    > c1;
    protected Codec<T2> c2;
    protected Codec<T3> c3;
    protected Codec<T4> c4;
    protected Codec<T5> c5;
    protected String logTag;

    public QuintFieldMessage(Connection connection,
                             ThinMessageType messageType,
                             Codec<T1    > c1,
                             Codec<T2> c2,
                             Codec<T3> c3,
                             Codec<T4> c4,
                             Codec<T5> c5)
    {
        this.connection = connection;
        this.messageType = messageType;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.c4 = c4;
        this.c5 = c5;
        this.logTag = this.getClass().getSimpleName();
    }

    /**
     * Overridable. False skips only the debug line; decoding and notification still happen.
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
        // Holders are new on every call, so values from an earlier message never leak into this
        // one.
        ValueHolder<T1    > f1 = new ValueHolder<T1>();
        ValueHolder<T2> f2 = new ValueHolder<T2>();
        ValueHolder<T3> f3 = new ValueHolder<T3>();
        ValueHolder<T4> f4 = new ValueHolder<T4>();
        ValueHolder<T5> f5 = new ValueHolder<T5>();

        boolean decoded;

        try
        {

            // Short-circuit &&: after a codec returns false, no later codec runs and the log line
            // is marked partial. Listeners still receive all five holders' values.
            decoded = c1.decode(in, connection, f1) &&
                      c2.decode(in, connection, f2) &&
                      c3.decode(in, connection, f3) &&
                      c4.decode(in, connection, f4) &&
                      c5.decode(in, connection, f5);

            if ( isLoggingEnabled() )
            {
                Logger.debug(logTag, "Reading " + (decoded ? "" : "partial ") + messageType + " -----[[ " +
                                       c1.describe(f1.get()) + ", " +
                                       c2.describe(f2.get()) + ", " +
                                       c3.describe(f3.get()) + ", " +
                                       c4.describe(f4.get()) + ", " +
                                       c5.describe(f5.get()) + " ]]-----");
            }

            fire(f1.get(), f2.get(), f3.get(), f4.get(), f5.get());
        }
        catch (IOException ex)
        {
            // Reached by an IOException from decoding. Notification is skipped and the exception
            // is logged as a warning.
            Logger.warning(logTag, "Reading " + messageType + " FAILED");
            Logger.logWarning(logTag, ex);
        }
    }
}
