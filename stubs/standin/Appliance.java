package standin;

import app.codec.io.CompressedInputStream;
import app.protocol.thin.codec.RequestHandler;
import app.thin.message.EnvKey;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The core: one TLS port on loopback (certificate from {@link Certificates}). Each connection's
 * request line is peeked: {@code CONNECT /ns} with an {@code Upgrade:} header is answered
 * {@code HTTP/1.1 101} and becomes a thin-protocol tunnel ({@link Link}) unless an area registered
 * the path /ns (then it answers, refusing the tunnel); any other request is
 * answered from the HTTP paths the areas registered (the host check, the SAML page). Every message
 * the app sends is handed to the areas that read its type, then recorded with what they noted
 * ({@link #received()}, environment values also in {@link #appEnvironment()}). Lines of the command
 * loop ({@link #command(String)}, {@link #runCommands(Reader, PrintStream)}) make it send the
 * server-initiated messages. What it serves comes from the data file ({@link DataFile}).
 *
 * It runs in the JVM of the app host (the project's protocol classes log through android.util.Log),
 * on threads of its own.
 */
public class Appliance {
    /** Reads one message type for an area; runs on the connection's reader thread. */
    public interface MessageHandler {
        void onMessage(Link link, Received message) throws IOException;
    }

    /** Answers one command line (its fields after the keyword); returns what to print. */
    public interface CommandHandler {
        String run(Appliance appliance, DataFile.Entry line) throws Exception;
    }

    /** Answers one HTTP path. */
    public interface HttpHandler {
        HttpReply handle(String method, String target, Map<String, String> headers) throws IOException;
    }

    /** Told when a connection has logged in (to send the rep's state). */
    public interface LoginListener {
        void onLogin(Link link);
    }

    public static class HttpReply {
        final int status;
        final String contentType;
        final String body;

        public HttpReply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class Command {
        final String usage;
        final CommandHandler handler;

        Command(String usage, CommandHandler handler) {
            this.usage = usage;
            this.handler = handler;
        }
    }

    private final DataFile data;
    private final Map<String, HttpHandler> httpPaths = new LinkedHashMap<>();
    private final Map<ThinMessageType, List<MessageHandler>> messageHandlers = new EnumMap<>(ThinMessageType.class);
    private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new TreeMap<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<Received> received = new ArrayList<>();
    private final Map<ByteArray, Map<EnvKey, String>> appEnvironment = new LinkedHashMap<>();
    private final Map<String, Object> state = Collections.synchronizedMap(new LinkedHashMap<>());
    private ServerSocket serverSocket;
    private volatile PrintStream log;

    /** A stand-in with the default areas ({@link Areas#all()}). */
    public Appliance(DataFile data) {
        this(data, Areas.all());
    }

    public Appliance(DataFile data, List<Area> areas) {
        this.data = data;
        onMessage(ThinMessageType.thinEnvironmentValues, new MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                readEnvironment(message);
            }
        });
        onCommand("help", "help: the commands", new CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                StringBuilder text = new StringBuilder("Commands (fields separated by |):");
                for (Command command : commands.values()) {
                    text.append("\n  ").append(command.usage);
                }
                return text.toString();
            }
        });
        onCommand("received", "received [count]: the last messages the app sent", new CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                List<Received> all = received();
                int count = Integer.parseInt(line.field(0, "10"));
                StringBuilder text = new StringBuilder();
                for (Received message : all.subList(Math.max(0, all.size() - count), all.size())) {
                    text.append(text.length() == 0 ? "" : "\n").append("  ").append(message);
                }
                return text.length() == 0 ? "The app sent nothing yet." : text.toString();
            }
        });
        for (Area area : areas) {
            area.attach(this);
        }
    }

    /** Starts a stand-in on loopback with the data file at path; port 0 takes a free port. */
    public static Appliance start(int port, Path dataFile) throws IOException {
        Appliance appliance = new Appliance(DataFile.load(dataFile));
        appliance.start(port);
        return appliance;
    }

    // ---- registration (areas) ----

    public void onHttp(String path, HttpHandler handler) {
        httpPaths.put(path, handler);
    }

    /** Areas may read the same type; each is told in the order registered. */
    public synchronized void onMessage(ThinMessageType type, MessageHandler handler) {
        List<MessageHandler> handlers = messageHandlers.get(type);
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<>();
            messageHandlers.put(type, handlers);
        }
        handlers.add(handler);
    }

    public void onLogin(LoginListener listener) {
        loginListeners.add(listener);
    }

    /** usage: one line of help, starting with the command's name. */
    public synchronized void onCommand(String name, String usage, CommandHandler handler) {
        commands.put(name.toLowerCase(Locale.ROOT), new Command(usage, handler));
    }

    // ---- what areas use ----

    public DataFile getData() {
        return data;
    }

    /** State the areas share (sessions made by commands ...), by name. */
    public Map<String, Object> getState() {
        return state;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Host and port as the user types them into the app. */
    public String getHost() {
        return "localhost:" + getPort();
    }

    /** The open connections on which a user is logged in. */
    public List<Link> loggedIn() {
        List<Link> found = new ArrayList<>();
        for (Link link : links) {
            if (link.isOpen() && link.getUser() != null) {
                found.add(link);
            }
        }
        return found;
    }

    /** Marks the connection logged in as user and tells the areas (they send the rep's state). */
    public void loggedIn(Link link, String user) {
        link.setUser(user);
        log("login: " + user + " on " + link);
        for (LoginListener listener : loginListeners) {
            listener.onLogin(link);
        }
    }

    /** Lines about what the stand-in does go here (null: nowhere). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    public void log(String line) {
        PrintStream out = log;
        if (out != null) {
            out.println("[appliance] " + line);
        }
    }

    // ---- what the app sent ----

    /** Everything the app sent, in order. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The messages of this type the app sent, in order. */
    public List<Received> received(ThinMessageType type) {
        List<Received> found = new ArrayList<>();
        for (Received message : received()) {
            if (message.type == type) {
                found.add(message);
            }
        }
        return found;
    }

    /** Waits up to timeoutMillis for the app to have sent count messages of this type; returns them. */
    public List<Received> awaitReceived(ThinMessageType type, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (received(type).size() < count && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return received(type);
    }

    /** The environment values the app sent: id (empty for the rep's own) to key to the last value. */
    public Map<ByteArray, Map<EnvKey, String>> appEnvironment() {
        synchronized (appEnvironment) {
            Map<ByteArray, Map<EnvKey, String>> copy = new LinkedHashMap<>();
            for (Map.Entry<ByteArray, Map<EnvKey, String>> entry : appEnvironment.entrySet()) {
                copy.put(entry.getKey(), new EnumMap<>(entry.getValue()));
            }
            return copy;
        }
    }

    void record(Received message) {
        synchronized (received) {
            received.add(message);
            received.notifyAll();
        }
    }

    private void readEnvironment(Received message) throws IOException {
        Map<EnvKey, String> sent = new LinkedHashMap<>();
        ByteArray id = readEnvironment(message, sent);
        StringBuilder note = new StringBuilder();
        synchronized (appEnvironment) {
            Map<EnvKey, String> values = appEnvironment.get(id);
            if (values == null) {
                values = new EnumMap<>(EnvKey.class);
                appEnvironment.put(id, values);
            }
            values.putAll(sent);
        }
        for (Map.Entry<EnvKey, String> value : sent.entrySet()) {
            note.append(note.length() == 0 ? "" : ", ").append(value.getKey()).append('=').append(value.getValue());
        }
        message.note = (id.size() == 0 ? "" : "[" + id + "] ") + note;
    }

    /**
     * Reads a thinEnvironmentValues from the app as EnvironmentManager writes it: the id (empty: the
     * rep's own, else a session's), then key, value pairs (into values; unknown keys are skipped).
     */
    public static ByteArray readEnvironment(Received message, Map<EnvKey, String> values) throws IOException {
        CompressedInputStream in = new CompressedInputStream(message.payload);
        ByteArray id = new ByteArray(in.readBytes());
        int count = in.readVarInt();
        for (int i = 0; i < count; i++) {
            EnvKey key = EnvKey.fromId(in.readVarInt());
            String value = in.readString();
            if (key != null) {
                values.put(key, value);
            }
        }
        return id;
    }

    // ---- commands ----

    /** Runs one command line; returns what it prints. */
    public String command(String line) {
        DataFile.Entry entry = DataFile.parse(line, 0);
        if (entry == null) {
            return "";
        }
        Command command;
        synchronized (this) {
            command = commands.get(entry.keyword.toLowerCase(Locale.ROOT));
        }
        if (command == null) {
            return "Unknown command: " + entry.keyword + " (try help)";
        }
        try {
            String result = command.handler.run(this, entry);
            return result == null ? "" : result;
        } catch (Exception e) {
            return "Failed: " + e + "\n  usage: " + command.usage;
        }
    }

    /** The command loop: runs each line read, prints what it says, until the end of input. */
    public void runCommands(Reader input, PrintStream output) throws IOException {
        BufferedReader lines = new BufferedReader(input);
        String line;
        while ((line = lines.readLine()) != null) {
            String result = command(line);
            if (!result.isEmpty()) {
                output.println(result);
            }
        }
    }

    // ---- the server ----

    public synchronized void start(int port) throws IOException {
        serverSocket = Certificates.serverContext().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        serveEach(serverSocket, "standin", this::serve);
        log("listening on " + getHost() + " (data " + data.getSource() + ")");
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing
        }
        for (Link link : links) {
            link.close();
        }
    }

    /**
     * Accepts the connections of the server socket on a daemon thread (name-accept) until it is
     * closed, and serves each on a daemon thread of its own (name-connection).
     */
    static void serveEach(final ServerSocket serverSocket, final String name, final Consumer<Socket> serve) {
        Thread acceptor = new Thread(name + "-accept") {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    final Socket socket;
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread connection = new Thread(name + "-connection") {
                        @Override
                        public void run() {
                            serve.accept(socket);
                        }
                    };
                    connection.setDaemon(true);
                    connection.start();
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                socket.close();
                return;
            }
            Map<String, String> headers = readHeaders(in);
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            // a stand-in with a path /ns of its own refuses the tunnel: that path answers
            if (method.equals("CONNECT") && target.equals("/ns") && headers.containsKey("upgrade") && !httpPaths.containsKey("/ns")) {
                out.write("HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: ".getBytes(StandardCharsets.US_ASCII));
                out.write((headers.get("upgrade") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Link link = new Link(this, socket, in, out);
                links.add(link);
                synchronized (this) {
                    for (Map.Entry<ThinMessageType, List<MessageHandler>> entry : messageHandlers.entrySet()) {
                        link.getHub().register(new Route(link, entry.getKey(), entry.getValue()));
                    }
                }
                log("tunnel opened: " + link);
                link.start();
                return;
            }
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            HttpHandler handler = httpPaths.get(path);
            HttpReply reply = handler == null ? new HttpReply(404, "text/plain", "Not found\n") : handler.handle(method, target, headers);
            log(method + " " + target + " -> " + reply.status);
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + reply.contentType + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            socket.close();
        } catch (SocketException e) {
            closeQuietly(socket);
        } catch (IOException e) {
            log("connection failed: " + e);
            closeQuietly(socket);
        }
    }

    void closed(Link link) {
        links.remove(link);
        log("tunnel closed: " + link);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // closing
        }
    }

    /** The header lines up to the empty one: lower-case name to value. */
    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** One header line, read a byte at a time so nothing after the header is consumed; null at the end of input. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int end = line.length();
                return end > 0 && line.charAt(end - 1) == '\r' ? line.substring(0, end - 1) : line.toString();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }

    /** Hands one message type of one connection to the areas that read it. */
    private static class Route implements RequestHandler {
        private final Link link;
        private final ThinMessageType type;
        private final List<MessageHandler> handlers;

        Route(Link link, ThinMessageType type, List<MessageHandler> handlers) {
            this.link = link;
            this.type = type;
            this.handlers = handlers;
        }

        @Override
        public void readFrom(ThinMessage message) {
            Received received = link.reading(message);
            for (MessageHandler handler : handlers) {
                try {
                    handler.onMessage(link, received);
                } catch (IOException | RuntimeException e) {
                    link.getAppliance().log("cannot read " + type + ": " + e);
                }
            }
        }

        @Override
        public ThinMessageType getType() {
            return type;
        }
    }
}
