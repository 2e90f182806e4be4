package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.u32Codec;

import app.codec.tuple.Pair;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The remote shell (thinShell*): each shell the app starts (thinShellStart: session) is a local
 * process, by default {@code script -qfc sh /dev/null}, that is sh under a pseudo terminal, which
 * echoes what is typed, turns the CR of Enter into LF and the LF of the output into CR LF. The
 * stand-in answers thinShellStarted (session, shell id "0", "1" ... per session, success, message).
 * The output is sent when the app asks for it (thinShellGetUpdates: session, shell): what the shell
 * wrote since, as thinShellOutput (session, shell, text) and then thinShellFlush (session, shell);
 * when nothing is waiting, the answer goes out as soon as the shell writes. Typed and pasted text
 * (thinShellKeyboard: session, shell, text) goes to the shell's input. The terminal size
 * (thinShellSetTerminalSize: session, shell, columns, rows) is set on the pseudo terminal (stty).
 * thinShellStop (session, shell) ends the shell; a shell that ends (stopped, or {@code exit}) is
 * reported with thinShellStopped (session, shell, message). The shells of a connection end with it.
 *
 * A session whose "os" item names Windows gets the scroll position of a Windows console in its
 * output, {@code ESC [ column ; row Z}, starting at 0;0; the app's thinShellSetScrollPosition
 * (session, shell, column, row) moves it and is answered with the new position.
 *
 * Data file: {@code shell command line} (the process each shell runs). Command: {@code shells}.
 */
public class ShellArea implements Area {
    /** The process each shell runs when the data file names none: sh under a pseudo terminal. */
    public static final String DEFAULT_COMMAND = "script -qfc sh /dev/null";

    /** One running shell. */
    public static class Shell {
        public final Link link;
        public final ByteArray session;
        public final ByteArray id;
        public final boolean windows;
        /** The size set on the pseudo terminal (columns x rows), once it is set. */
        public volatile String size = "";
        public volatile String scrollPosition = "0;0";
        /** The size to set on the pseudo terminal (columns, rows) once it is there, else null. */
        private volatile int[] sizeToSet;
        final Process process;
        private final StringBuilder pending = new StringBuilder();
        private boolean wanted;
        private boolean ended;

        Shell(Link link, ByteArray session, ByteArray id, boolean windows, Process process) {
            this.link = link;
            this.session = session;
            this.id = id;
            this.windows = windows;
            this.process = process;
        }

        @Override
        public String toString() {
            return session + " shell " + id + (size.isEmpty() ? "" : " " + size) + (windows ? " (Windows, scroll " + scrollPosition + ")" : "")
                    + (process.isAlive() ? "" : " ended") + " on " + link;
        }
    }

    private final Map<String, Shell> shells = new ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private static String key(Link link, ByteArray session, ByteArray shell) {
        return System.identityHashCode(link) + "/" + session + "/" + shell;
    }

    /** The shells running now. */
    public List<Shell> running() {
        List<Shell> found = new ArrayList<>();
        for (Shell shell : shells.values()) {
            if (shell.process.isAlive()) {
                found.add(shell);
            }
        }
        return found;
    }

    @Override
    public void attach(final Appliance appliance) {
        appliance.getState().put("shells", this);
        appliance.onMessage(ThinMessageType.thinShellStart, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                message.note = session.toString();
                start(appliance, link, session);
            }
        });
        appliance.onMessage(ThinMessageType.thinShellGetUpdates, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                Shell shell = find(link, message, atomCodec, atomCodec);
                if (shell != null) {
                    synchronized (shell) {
                        shell.wanted = true;
                    }
                    deliver(shell);
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinShellKeyboard, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                Shell shell = find(link, message, atomCodec, atomCodec, stringCodec);
                String text = (String) message.read(atomCodec, atomCodec, stringCodec).get(2);
                message.note += " " + quote(text);
                if (shell != null && shell.process.isAlive()) {
                    OutputStream in = shell.process.getOutputStream();
                    in.write(text.getBytes(StandardCharsets.UTF_8));
                    in.flush();
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinShellSetTerminalSize, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                Shell shell = find(link, message, atomCodec, atomCodec, u32Codec, u32Codec);
                List<Object> fields = message.read(atomCodec, atomCodec, u32Codec, u32Codec);
                message.note += " " + fields.get(2) + "x" + fields.get(3);
                if (shell != null) {
                    shell.sizeToSet = new int[] {(Integer) fields.get(2), (Integer) fields.get(3)};
                    resize(shell);
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinShellSetScrollPosition, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                Shell shell = find(link, message, atomCodec, atomCodec, u32Codec, u32Codec);
                List<Object> fields = message.read(atomCodec, atomCodec, u32Codec, u32Codec);
                message.note += " " + fields.get(2) + ";" + fields.get(3);
                if (shell != null && shell.windows) {
                    shell.scrollPosition = fields.get(2) + ";" + fields.get(3);
                    output(shell, "\033[" + shell.scrollPosition + "Z");
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinShellStop, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                Shell shell = find(link, message, atomCodec, atomCodec);
                if (shell != null) {
                    end(shell.process);
                }
            }
        });
        appliance.onCommand("shells", "shells: the remote shells running (session, shell, terminal size)", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                StringBuilder text = new StringBuilder();
                for (Shell shell : running()) {
                    text.append(text.length() == 0 ? "" : "\n").append("  ").append(shell);
                }
                return text.length() == 0 ? "No shell is running." : text.toString();
            }
        });
    }

    /** The shell named by the message's first two fields (session, shell); notes them on the message. */
    @SuppressWarnings("rawtypes")
    private Shell find(Link link, Received message, app.protocol.thin.codec.Codecs.Codec... codecs) throws IOException {
        List<Object> fields = message.read(codecs);
        ByteArray session = (ByteArray) fields.get(0);
        ByteArray id = (ByteArray) fields.get(1);
        message.note = session + " shell " + id;
        return shells.get(key(link, session, id));
    }

    private void start(Appliance appliance, final Link link, ByteArray session) {
        int number = counts.merge(System.identityHashCode(link) + "/" + session, 1, Integer::sum) - 1;
        ByteArray id = LoginArea.bytes(Integer.toString(number));
        String command = appliance.getData().value("shell", DEFAULT_COMMAND);
        Process process;
        try {
            ProcessBuilder builder = new ProcessBuilder(Arrays.asList(command.trim().split("\\s+")));
            builder.environment().put("TERM", "vt100");
            builder.redirectErrorStream(true);
            process = builder.start();
        } catch (IOException e) {
            appliance.log("shell not started: " + e);
            link.send(ThinMessageType.thinShellStarted, atomCodec, session, atomCodec, id, booleanCodec, false,
                    stringCodec, "The shell could not be started: " + e.getMessage());
            return;
        }
        final Shell shell = new Shell(link, session, id, isWindows(appliance, session.toString()), process);
        shells.put(key(link, session, id), shell);
        appliance.log("shell " + id + " of " + session + " started: " + command);
        link.send(ThinMessageType.thinShellStarted, atomCodec, session, atomCodec, id, booleanCodec, true, stringCodec, "");
        if (shell.windows) {
            output(shell, "\033[" + shell.scrollPosition + "Z");
        }
        Thread reader = new Thread("standin-shell-output") {
            @Override
            public void run() {
                readOutput(shell);
            }
        };
        reader.setDaemon(true);
        reader.start();
        Thread watcher = new Thread("standin-shell") {
            @Override
            public void run() {
                watch(shell);
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    private static boolean isWindows(Appliance appliance, String session) {
        RepStateArea.Session known = RepStateArea.sessions(appliance).get(session);
        Pair<String, String> os = known == null ? null : known.items.get("os");
        String name = os == null ? known == null ? null : known.info.get("os") : os.getSecond();
        return name != null && name.toUpperCase(Locale.ROOT).contains("WINDOWS");
    }

    private void readOutput(Shell shell) {
        Reader text = new InputStreamReader(shell.process.getInputStream(), StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        try {
            int count;
            while ((count = text.read(buffer)) != -1) {
                output(shell, new String(buffer, 0, count));
            }
        } catch (IOException e) {
            // the process ended
        }
        synchronized (shell) {
            shell.ended = true;
            shell.notifyAll();
        }
    }

    /** Ends the shell when its connection closes; once it ended, sends the rest of its output and thinShellStopped. */
    private void watch(Shell shell) {
        try {
            while (!shell.process.waitFor(300, TimeUnit.MILLISECONDS)) {
                if (!shell.link.isOpen()) {
                    end(shell.process);
                }
                resize(shell);
            }
            synchronized (shell) {
                long end = System.currentTimeMillis() + 2000;
                while (!shell.ended && System.currentTimeMillis() < end) {
                    shell.wait(100);
                }
                shell.wanted = true;
            }
        } catch (InterruptedException e) {
            return;
        }
        deliver(shell);
        shells.values().remove(shell);
        shell.link.getAppliance().log("shell " + shell.id + " of " + shell.session + " ended");
        shell.link.send(ThinMessageType.thinShellStopped, atomCodec, shell.session, atomCodec, shell.id, stringCodec, "The shell ended.");
    }

    private void output(Shell shell, String text) {
        synchronized (shell) {
            shell.pending.append(text);
        }
        deliver(shell);
    }

    /** Sends what the shell wrote if the app asked for it: thinShellOutput, then thinShellFlush. */
    private static void deliver(Shell shell) {
        String text;
        synchronized (shell) {
            if (!shell.wanted || shell.pending.length() == 0) {
                return;
            }
            text = shell.pending.toString();
            shell.pending.setLength(0);
            shell.wanted = false;
        }
        shell.link.send(ThinMessageType.thinShellOutput, atomCodec, shell.session, atomCodec, shell.id, stringCodec, text);
        shell.link.send(ThinMessageType.thinShellFlush, atomCodec, shell.session, atomCodec, shell.id);
    }

    /**
     * Sets the size asked for on the shell's pseudo terminal (the terminal of the process that script
     * started); while that process is not there yet, the size waits (the watcher tries again).
     */
    private static synchronized void resize(Shell shell) {
        int[] size = shell.sizeToSet;
        if (size == null) {
            return;
        }
        for (ProcessHandle child : (Iterable<ProcessHandle>) shell.process.descendants()::iterator) {
            try {
                String terminal = Files.readSymbolicLink(Paths.get("/proc/" + child.pid() + "/fd/0")).toString();
                if (terminal.startsWith("/dev/pts/")) {
                    new ProcessBuilder("stty", "-F", terminal, "cols", Integer.toString(size[0]), "rows", Integer.toString(size[1]))
                            .redirectErrorStream(true).start().waitFor(2, TimeUnit.SECONDS);
                    shell.size = size[0] + "x" + size[1];
                    if (shell.sizeToSet == size) {
                        shell.sizeToSet = null;
                    }
                    return;
                }
            } catch (IOException | RuntimeException e) {
                // the process ended meanwhile, or has no terminal
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Ends the process and what it started (an interactive sh ignores SIGTERM). */
    private static void end(Process process) {
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process.destroyForcibly();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\r", "\\r").replace("\n", "\\n").replace("\033", "\\e") + "\"";
    }
}
