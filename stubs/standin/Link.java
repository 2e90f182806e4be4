package standin;

import app.codec.io.CompressedOutputStream;
import app.protocol.thin.codec.Codecs.Codec;
import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.MessageCallback;
import app.thin.message.MessageHub;
import app.thin.message.MessageReader;
import app.thin.message.MessageWriter;
import app.thin.message.ThinMessageType;
import app.thin.message.WriterSink;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * One tunnel from the app (after CONNECT /ns and the 101 reply): thin frames read with the
 * project's MessageReader and written with its MessageWriter, routed by a MessageHub of its own
 * that delivers on the reader's thread (the stand-in has no main looper). The areas keep what they
 * need per connection in {@link #attributes}.
 */
public class Link {
    private static int count;

    private final Appliance appliance;
    private final Socket socket;
    private final MessageHub hub = new MessageHub(Runnable::run);
    private final MessageReader reader;
    private final MessageWriter writer;
    private final Lifecycle lifecycle = new Lifecycle();
    private final int number;
    private volatile boolean closed;
    /** The user logged in on this connection, null before the login (and after a refusal). */
    private volatile String user;
    public final Map<String, Object> attributes = new ConcurrentHashMap<>();
    /** The message the areas are reading now (on the reader's thread), before it is recorded. */
    private volatile Received reading;

    Link(Appliance appliance, Socket socket, InputStream in, OutputStream out) {
        this.appliance = appliance;
        this.socket = socket;
        synchronized (Link.class) {
            this.number = ++count;
        }
        reader = new MessageReader(new DataInputStream(in));
        writer = new MessageWriter(new DataOutputStream(out));
        hub.writerSignal.subscribe(lifecycle, new WriterSink(writer));
        reader.messageQueue.subscribe(lifecycle, new ValueCallback<ThinMessage>() {
            @Override
            public void onValue(ThinMessage message) {
                // the areas read it first (they note what it says), then it is recorded
                Received received = new Received(Link.this, message);
                reading = received;
                hub.dispatch(message);
                reading = null;
                appliance.record(received);
                appliance.log("<- " + received + (user == null ? "" : " [" + user + "]"));
            }
        });
        reader.errorSignal.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                close();
            }
        });
    }

    void start() {
        writer.start();
        reader.start();
    }

    /** The record of the message the areas are reading now, a new one if it is not that message. */
    Received reading(ThinMessage message) {
        Received received = reading;
        return received != null && received.payload == message.getPayload() ? received : new Received(this, message);
    }

    public MessageHub getHub() {
        return hub;
    }

    public Connection getConnection() {
        return hub.getConnection();
    }

    public Appliance getAppliance() {
        return appliance;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isOpen() {
        return !closed;
    }

    /**
     * Sends a message: codec, value, codec, value ... (the codecs the app reads the message with,
     * see the app's reader class for the type).
     */
    public void send(ThinMessageType type, Object... codecsAndValues) {
        sendThen(null, type, codecsAndValues);
    }

    /** Like send; then runs after the message is on the socket. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendThen(final Runnable then, ThinMessageType type, Object... codecsAndValues) {
        CompressedOutputStream out = new CompressedOutputStream();
        for (int i = 0; i < codecsAndValues.length; i += 2) {
            if (!((Codec) codecsAndValues[i]).encode(out, codecsAndValues[i + 1], getConnection())) {
                throw new IllegalArgumentException("Cannot write field " + i / 2 + " of " + type);
            }
        }
        sendPayload(type, out.toByteArray(), then);
    }

    /** Sends a payload written by hand (messages whose layout no codec covers). */
    public void sendPayload(ThinMessageType type, byte[] payload, final Runnable then) {
        if (closed) {
            return;
        }
        MessageCallback callback = then == null ? null : new MessageCallback() {
            @Override
            public void onSent(ThinMessage message) {
                then.run();
            }
        };
        appliance.log("-> " + type + (user == null ? "" : " [" + user + "]"));
        getConnection().send(new ThinMessage(type, 0, payload, callback));
    }

    /** Ends the connection (a dropped connection, for the app). */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        reader.setStopped(true);
        writer.setStopped(true);
        lifecycle.clear();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        appliance.closed(this);
    }

    @Override
    public String toString() {
        return "connection " + number + (user == null ? "" : " (" + user + ")");
    }
}
