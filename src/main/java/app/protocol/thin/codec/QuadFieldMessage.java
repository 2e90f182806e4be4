package app.protocol.thin.codec;

import java.io.IOException;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.Codec;
import app.util.Logger;
import app.util.events.ChangeNotifier4;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;

/**
 * Four-field reader. Like the other field-message bases, it decodes in codec order and delivers
 * all four values through notifyListeners of ChangeNotifier4.
 */
class QuadFieldMessage<T1, T2, T3, T4> extends ChangeNotifier4<T1, T2, T3, T4> implements RequestHandler
{
    protected Connection connection;
    protected ThinMessageType messageType;
    protected Codec<T1> c1;
    protected Codec<T2> c2;
    protected Codec<T3> c3;
    protected Codec<T4> c4;
    protected String logTag;

    public QuadFieldMessage(Connection connection,
                            ThinMessageType messageType,
                            Codec<T1> c1,
                            Codec<T2> c2,
                            Codec<T3> c3,
                            Codec<T4> c4)
    {
        this.connection = connection;
        this.messageType = messageType;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.c4 = c4;
        this.logTag = this.getClass().getSimpleName();
    }

    /**
     * Overridable. Returning false skips only the debug line below.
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
        ValueHolder<T4> f4 = new ValueHolder<T4>();

        boolean decoded;

        try
        {

            // Evaluation stops at the first false result. Fields after it are left undecoded and
            // the rest of the payload is not read, but listeners still receive the values.
            decoded = c1.decode(in, connection, f1) &&
                      c2.decode(in, connection, f2) &&
                      c3.decode(in, connection, f3) &&
                      c4.decode(in, connection, f4);

            if ( isLoggingEnabled() )
            {
                Logger.debug(logTag, "Reading " + (decoded ? "" : "partial ") + messageType + " -----[[ " +
                                       c1.describe(f1.get()) + ", " +
                                       c2.describe(f2.get()) + ", " +
                                       c3.describe(f3.get()) + ", " +
                                       c4.describe(f4.get()) + " ]]-----");
            }

            fire(f1.get(), f2.get(), f3.get(), f4.get());

        }
        catch (IOException ex)
        {
            // An IOException from any codec ends reading without notifying listeners.
            Logger.warning(logTag, "Reading " + messageType + " FAILED");
            Logger.logWarning(logTag, ex);
        }
    }

}
