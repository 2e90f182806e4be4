package app.protocol.thin.codec;

import java.io.IOException;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.protocol.thin.codec.Codecs.Codec;
import app.util.Logger;
import app.util.events.ChangeNotifier2;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;

/**
 * Base for two-field incoming messages. It decodes the payload in codec order and passes both
 * values to listeners.
 */
class DualFieldMessage<T1,T2> extends ChangeNotifier2<T1,T2> implements RequestHandler
{
    protected Connection connection;
    protected ThinMessageType messageType;
    protected Codec<T1> c1;
    protected Codec<T2> c2;
    protected String logTag;

    public DualFieldMessage(Connection connection,
                            ThinMessageType messageType,
                            Codec<T1> c1,
                            Codec<T2> c2)
    {
        this.connection = connection;
        this.messageType = messageType;
        this.c1 = c1;
        this.c2 = c2;
        // Uses the runtime class name, so each subclass logs under its own tag.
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
        ValueHolder<T1> f1 = new ValueHolder<T1>();
        ValueHolder<T2> f2 = new ValueHolder<T2>();

        boolean decoded;

        try
        {

            // && stops at the first codec that returns false, so later holders stay untouched.
            // Listeners are still notified with the partial values.
            decoded = c1.decode(in, connection, f1) &&
                      c2.decode(in, connection, f2);

            if (isLoggingEnabled())
            {
                Logger.debug(logTag, "Reading " + (decoded ? "" : "partial ") + messageType + " -----[[ " +
                               c1.describe(f1.get()) + ", " +
                               c2.describe(f2.get()) + " ]]-----");
            }

            fire(f1.get(), f2.get());

        }
        catch (IOException ex)
        {
            // An IOException from decoding skips notification; the failure is only logged.
            Logger.warning(logTag, "Reading " + messageType + " FAILED");
            Logger.logWarning(logTag, ex);
        }
    }
}
