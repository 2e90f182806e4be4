package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.replyFrameCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.u32Codec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;
import static standin.LoginArea.text;

import app.codec.io.CompressedOutputStream;
import app.codec.tuple.Pair;
import app.protocol.thin.codec.Codecs.Tuple2Type;
import app.thin.frames.ReplyFrame;
import app.thin.message.EnvKey;
import app.thin.message.KeySym;
import app.thin.message.ScreenFeatureFlags;
import app.thin.message.ScreenFormat;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The customer's screen, for screen sharing. Each {@code screen} of the data file is the desktop
 * of a session's customer: a picture of its own ({@link ScreenPicture}: the customer's clock, the
 * last input received, an input log) on one or more monitors. The screen's id is the session id.
 * <ul>
 * <li>thinScreenStartSharing (session, true): the customer accepts; the stand-in answers
 * thinScreenSharingStarted (session, true), thinScreenSetSize, thinScreenSetMonitors (the
 * monitors, then one box around all of them when there are several), the pointer image
 * (thinScreenPointerImageChanged with hot spot and pixels), the whole picture as
 * thinScreenUpdate in bands of 64 rows (with a stream header) and thinScreenUpdateDone. While
 * sharing, each change of the picture goes out as a copy-rect (thinScreenUpdateNSTVCopyRect) or
 * an update of the rectangle (no stream header), then thinScreenUpdateDone; the clock changes every
 * second. (session, false) stops sending. The picture at the end of each batch is kept
 * ({@link Screen#sent}), the last 16, for tests to compare with what the app shows.</li>
 * <li>The rep's input (thinScreenPointerEvent, thinScreenKeyboardEvent, thinScreenMouseWheel,
 * thinScreenSpecialAction) is recorded with what it says, and shown on the picture; a pointer
 * event is answered with the pointer's position (thinScreenCursorPosition).</li>
 * <li>thinScreenSelectMonitor shares that monitor only (the box around all: the whole desktop
 * again): size, monitors, then the picture anew. thinScreenGetUpdates (false) sends the whole
 * picture again. thinScreenRequestFormat switches the format (2, 8, 16, 24: {@link TileEncoder}; 64:
 * {@link Vp9ScreenEncoder}) and sends the picture anew; thinScreenAutoQuality is recorded.</li>
 * <li>thinScreenReboot, thinRepWebBrowserControl, thinRepSessionActivateHelperInfo,
 * thinRepCredentialInjectionRequest are recorded; thinRepSessionCloseHelperInfo clears the
 * session's helper information (ENV_SESSION_HELPERINFORMATION); the customer's display follows
 * the session's ENV_NSTV_PRIVACYDISPLAY (the app sets it, {@link RepStateArea} keeps and
 * confirms it).</li>
 * </ul>
 * Data file: screen (session id | width | height), monitor (session id | id | x | y | width |
 * height; the first is the primary; none: one monitor, the whole desktop). The session's
 * customer is its sdcust member line (its client runs, so the session counts as started); its
 * capabilities are env lines (ENV_CAP_SCREENSHARING, ENV_NSTV_DEPTHS ...).
 * Commands: {@code desktop} (what each screen shows), {@code desktop session | end} (the customer
 * ends the sharing), {@code desktop session | show | text} (the customer writes on the screen).
 */
public class ScreenArea implements Area {
    /** A monitor of the customer's desktop. */
    public static class Monitor {
        public final String id;
        public final int x, y, width, height;

        Monitor(String id, int x, int y, int width, int height) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /** The picture the app was sent, as it stood at the end of a batch of updates (thinScreenUpdateDone). */
    public static class Sent {
        /** The part shared then and the format it was sent in. */
        public final Monitor part;
        public final ScreenFormat format;
        /** Its pixels, row by row. */
        public final int[] pixels;

        Sent(Monitor part, ScreenFormat format, int[] pixels) {
            this.part = part;
            this.format = format;
            this.pixels = pixels;
        }
    }

    /** The screen of one session's customer. */
    public static class Screen {
        public final String session;
        public final ScreenPicture picture;
        public final List<Monitor> monitors;
        /** The box around all monitors (the whole desktop). */
        public final Monitor all;
        private volatile Link link;
        private volatile boolean sharing;
        private volatile Monitor shown;
        private volatile ScreenFormat format = ScreenFormat.thinScreenFormat24;
        /** Writes the updates in the format (one per screen: an encoder may keep state between updates). */
        private ScreenEncoder encoder = encoderFor(ScreenFormat.thinScreenFormat24);
        private volatile boolean autoQuality = true;
        private final Appliance appliance;
        /** The batches of updates sent (each ended by thinScreenUpdateDone), and the pictures of the last ones, by number from 1. */
        private long batches;
        private final Map<Long, Sent> sent = new LinkedHashMap<Long, Sent>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, Sent> eldest) {
                return size() > 16;
            }
        };
        /** What the rep did on this screen, in order (as the picture shows it). */
        public final List<String> inputs = Collections.synchronizedList(new ArrayList<String>());

        Screen(Appliance appliance, String session, int width, int height, List<Monitor> monitors) {
            this.appliance = appliance;
            this.session = session;
            this.all = new Monitor("all", 0, 0, width, height);
            this.monitors = monitors.isEmpty() ? Collections.singletonList(all) : monitors;
            this.picture = new ScreenPicture(width, height, this.monitors.size() > 1 ? this.monitors.get(1).x : width / 2);
            this.shown = all;
        }

        public boolean isSharing() {
            return sharing;
        }

        /** The monitor shared now ({@link #all}: the whole desktop). */
        public Monitor getShown() {
            return shown;
        }

        /** The customer's display is hidden (the session's ENV_NSTV_PRIVACYDISPLAY is 1). */
        public boolean isPrivacy() {
            return "1".equals(RepStateArea.value(appliance, session, EnvKey.ENV_NSTV_PRIVACYDISPLAY));
        }

        /** The number of batches of updates sent so far. */
        public synchronized long batches() {
            return batches;
        }

        /** The picture the app was sent in this batch (numbered from 1), or null when it is no longer kept. */
        public synchronized Sent sent(long batch) {
            return sent.get(batch);
        }

        /** The pixels of the part shared now (the shown monitor), row by row, as the picture is now. */
        private int[] shownPixels() {
            Monitor part = shown;
            int[] pixels = new int[part.width * part.height];
            for (int row = 0; row < part.height; row++) {
                System.arraycopy(picture.pixels, (part.y + row) * picture.width + part.x, pixels, row * part.width, part.width);
            }
            return pixels;
        }

        ByteArray id() {
            return LoginArea.bytes(session);
        }
    }

    private static final Tuple2Type<Integer, Integer> POINT = new Tuple2Type<>(variableIntCodec, variableIntCodec);
    private static final String POINTER_ID = "arrow";

    private ScheduledExecutorService clock;

    /** The screens the stand-in knows, by session id (in the appliance's state under "screens"). */
    @SuppressWarnings("unchecked")
    public static Map<String, Screen> screens(Appliance appliance) {
        synchronized (appliance.getState()) {
            Map<String, Screen> screens = (Map<String, Screen>) appliance.getState().get("screens");
            if (screens == null) {
                screens = new LinkedHashMap<>();
                for (DataFile.Entry entry : appliance.getData().all("screen")) {
                    List<Monitor> monitors = new ArrayList<>();
                    for (DataFile.Entry monitor : appliance.getData().all("monitor")) {
                        if (monitor.field(0).equals(entry.field(0))) {
                            monitors.add(new Monitor(monitor.field(1), number(monitor, 2, 0), number(monitor, 3, 0), number(monitor, 4, 0),
                                    number(monitor, 5, 0)));
                        }
                    }
                    screens.put(entry.field(0), new Screen(appliance, entry.field(0), number(entry, 1, 480), number(entry, 2, 320), monitors));
                }
                appliance.getState().put("screens", screens);
            }
            return screens;
        }
    }

    /** The screen of this session, or null. */
    public static Screen screen(Appliance appliance, String session) {
        return screens(appliance).get(session);
    }

    private static int number(DataFile.Entry entry, int field, int defaultValue) {
        return Integer.parseInt(entry.field(field, String.valueOf(defaultValue)));
    }

    /** A new encoder for a format the app asks for (thinScreenRequestFormat), or null when the stand-in cannot send it. */
    public static ScreenEncoder encoderFor(ScreenFormat format) {
        return format == null ? null : format == ScreenFormat.thinScreenFormat64 ? new Vp9ScreenEncoder() : new TileEncoder(format);
    }

    @Override
    public void attach(final Appliance appliance) {
        on(appliance, ThinMessageType.thinScreenStartSharing, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                if ((Boolean) fields.get(1)) {
                    start(screen, link);
                    startClock(appliance);
                    return "start sharing";
                }
                synchronized (screen) {
                    screen.sharing = false;
                }
                return "stop sharing";
            }
        }, atomCodec, booleanCodec);
        on(appliance, ThinMessageType.thinScreenKeyboardEvent, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                return input(screen, "key " + keyName((Integer) fields.get(0)) + ((Boolean) fields.get(1) ? " down" : " up"));
            }
        }, variableIntCodec, booleanCodec, atomCodec);
        on(appliance, ThinMessageType.thinScreenPointerEvent, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                int x = (Integer) fields.get(0);
                int y = (Integer) fields.get(1);
                int mask = (Integer) fields.get(2);
                String buttons = ((mask & 1) != 0 ? " left" : "") + ((mask & 4) != 0 ? " right" : "");
                link.send(ThinMessageType.thinScreenCursorPosition, atomCodec, screen.id(), variableIntCodec, x, variableIntCodec, y);
                return input(screen, "pointer " + x + "," + y + (buttons.isEmpty() ? " no button" : buttons));
            }
        }, variableIntCodec, variableIntCodec, variableIntCodec, atomCodec);
        on(appliance, ThinMessageType.thinScreenMouseWheel, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                boolean vertical = (Boolean) fields.get(0);
                boolean positive = (Boolean) fields.get(1);
                return input(screen, "wheel " + (vertical ? "vertical " : "horizontal ") + (positive ? "+" : "-") + fields.get(2));
            }
        }, booleanCodec, booleanCodec, variableIntCodec, atomCodec);
        on(appliance, ThinMessageType.thinScreenSpecialAction, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                return input(screen, "special action " + fields.get(1));
            }
        }, atomCodec, stringCodec);
        on(appliance, ThinMessageType.thinScreenSelectMonitor, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                String id = text((ByteArray) fields.get(1));
                Monitor monitor = id.equals(screen.all.id) ? screen.all : null;
                for (Monitor candidate : screen.monitors) {
                    if (candidate.id.equals(id)) {
                        monitor = candidate;
                    }
                }
                if (monitor == null) {
                    return "select monitor " + id + " (unknown)";
                }
                synchronized (screen) {
                    screen.shown = monitor;
                    if (screen.sharing) {
                        sendSize(screen);
                        sendMonitors(screen);
                        sendAll(screen);
                    }
                }
                return "select monitor " + id;
            }
        }, atomCodec, dataCodec);
        on(appliance, ThinMessageType.thinScreenGetUpdates, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                boolean incremental = (Boolean) fields.get(0);
                synchronized (screen) {
                    if (screen.sharing && !incremental) {
                        sendAll(screen);
                    } else {
                        flush(screen);
                    }
                }
                return incremental ? "get updates" : "get the whole picture";
            }
        }, booleanCodec, atomCodec);
        on(appliance, ThinMessageType.thinScreenRequestFormat, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                ScreenFormat format = ScreenFormat.fromValue((Integer) fields.get(0));
                ScreenEncoder encoder = encoderFor(format);
                if (encoder == null) {
                    return "format " + fields.get(0) + " (the stand-in has no encoder for it)";
                }
                synchronized (screen) {
                    screen.format = format;
                    screen.encoder = encoder;
                    if (screen.sharing) {
                        sendAll(screen);
                    }
                }
                return "format " + format.getCode();
            }
        }, variableIntCodec, atomCodec);
        on(appliance, ThinMessageType.thinScreenAutoQuality, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                screen.autoQuality = (Boolean) fields.get(0);
                return "auto quality " + (screen.autoQuality ? "on" : "off");
            }
        }, booleanCodec, atomCodec);
        on(appliance, ThinMessageType.thinScreenReboot, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                return (Boolean) fields.get(1) ? "reboot in safe mode" : "reboot";
            }
        }, atomCodec, booleanCodec);
        on(appliance, ThinMessageType.thinRepWebBrowserControl, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                int command = (Integer) fields.get(1);
                for (ScreenFeatureFlags flag : ScreenFeatureFlags.values()) {
                    if (flag.value() == command) {
                        return "web browser " + flag.name().replace("thinWebBrowser", "");
                    }
                }
                return "web browser " + command;
            }
        }, atomCodec, u32Codec);
        on(appliance, ThinMessageType.thinRepSessionActivateHelperInfo, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                return "helper information opened";
            }
        }, atomCodec);
        on(appliance, ThinMessageType.thinRepSessionCloseHelperInfo, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                RepStateArea.setValue(link, screen.session, EnvKey.ENV_SESSION_HELPERINFORMATION, "");
                return "helper information ignored";
            }
        }, atomCodec);
        on(appliance, ThinMessageType.thinRepCredentialInjectionRequest, new Reader() {
            @Override
            public String read(Screen screen, Link link, List<Object> fields) {
                return "credential injection";
            }
        }, atomCodec);
        appliance.onCommand("desktop", "desktop [session id | end, or show | text]: what the customers' screens show; end: the customer"
                + " ends the sharing; show: the customer writes a line on the screen", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                return command(appliance, line);
            }
        });
    }

    /** The customer's clock ticks (its picture changes every second) while a screen is shared. */
    private synchronized void startClock(final Appliance appliance) {
        if (clock != null) {
            return;
        }
        clock = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "standin-screen-clock");
            thread.setDaemon(true);
            return thread;
        });
        clock.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (Screen screen : screens(appliance).values()) {
                    synchronized (screen) {
                        screen.picture.setClock(LocalTime.now());
                        flush(screen);
                    }
                }
                stopClockUnlessShared(appliance);
            }
        }, 250, 250, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopClockUnlessShared(Appliance appliance) {
        for (Screen screen : screens(appliance).values()) {
            if (screen.sharing && screen.link.isOpen()) {
                return;
            }
        }
        if (clock != null) {
            clock.shutdown();
            clock = null;
        }
    }

    // ---- messages from the app ----

    private interface Reader {
        /** Returns the note recorded with the message. */
        String read(Screen screen, Link link, List<Object> fields) throws IOException;
    }

    /** Registers a reader of a message whose first atom (or, failing that, last) names the session. */
    @SuppressWarnings("rawtypes")
    private static void on(final Appliance appliance, ThinMessageType type, final Reader reader,
            final app.protocol.thin.codec.Codecs.Codec... codecs) {
        appliance.onMessage(type, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(codecs);
                String session = text((ByteArray) (codecs[0] == atomCodec ? fields.get(0) : fields.get(fields.size() - 1)));
                Screen screen = screen(appliance, session);
                if (screen == null) {
                    message.note = "for " + session + ": no screen in the data file";
                    return;
                }
                message.note = reader.read(screen, link, fields);
                appliance.log("screen " + session + ": " + message.note);
            }
        });
    }

    /** The input as the picture shows it; the note recorded. */
    private static String input(Screen screen, String text) {
        synchronized (screen) {
            screen.inputs.add(text);
            screen.picture.input(text);
            flush(screen);
        }
        return text;
    }

    private static String keyName(int keySym) {
        if (keySym >= KeySym.XK_UNICODE.getValue()) {
            int c = keySym - KeySym.XK_UNICODE.getValue();
            return Character.isISOControl(c) ? String.format(Locale.ROOT, "U+%04X", c) : "'" + new String(Character.toChars(c)) + "'";
        }
        for (KeySym key : KeySym.values()) {
            if (key.getValue() == keySym) {
                return key.name().substring(3);
            }
        }
        return String.format(Locale.ROOT, "0x%x", keySym);
    }

    // ---- what the customer's screen sends ----

    private static void start(Screen screen, Link link) {
        synchronized (screen) {
            screen.link = link;
            screen.sharing = true;
            screen.picture.takeChanges();
            link.send(ThinMessageType.thinScreenSharingStarted, atomCodec, screen.id(), booleanCodec, true);
            sendSize(screen);
            sendMonitors(screen);
            link.send(ThinMessageType.thinScreenPointerImageChanged, atomCodec, screen.id(), atomCodec, LoginArea.bytes(POINTER_ID),
                    POINT, new Pair<>(0, 0), replyFrameCodec, pointerImage());
            sendAll(screen);
        }
    }

    private static void sendSize(Screen screen) {
        screen.link.send(ThinMessageType.thinScreenSetSize, variableIntCodec, screen.shown.width, variableIntCodec, screen.shown.height,
                atomCodec, screen.id());
    }

    /** thinScreenSetMonitors as ScreenSetMonitors reads it: the session, the count, then id, x, y, width, height each. */
    private static void sendMonitors(Screen screen) {
        List<Monitor> monitors = new ArrayList<>(screen.monitors);
        if (monitors.size() > 1) {
            monitors.add(screen.all);
        }
        CompressedOutputStream out = new CompressedOutputStream();
        try {
            out.writeBytes(screen.id().getBytes());
            out.writeVarInt(monitors.size());
            for (Monitor monitor : monitors) {
                out.writeBytes(LoginArea.bytes(monitor.id).getBytes());
                out.writeVarInt(monitor.x);
                out.writeVarInt(monitor.y);
                out.writeVarInt(monitor.width);
                out.writeVarInt(monitor.height);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        screen.link.sendPayload(ThinMessageType.thinScreenSetMonitors, out.toByteArray(), null);
    }

    /** The whole shared part of the picture, in bands of 64 rows (format 64: one) with a stream header, then the end of the batch. */
    private static void sendAll(Screen screen) {
        screen.picture.takeChanges();
        Monitor shown = screen.shown;
        int band = screen.format == ScreenFormat.thinScreenFormat64 ? shown.height : 64;
        for (int y = 0; y < shown.height; y += band) {
            sendUpdate(screen, shown.x, shown.y + y, shown.width, Math.min(band, shown.height - y), true);
        }
        sendDone(screen);
    }

    /**
     * The picture's changes (while sharing): copy-rects and updates of the shared part (format 64: one
     * update of the whole part), then the end of the batch.
     */
    private static void flush(Screen screen) {
        List<ScreenPicture.Change> changes = screen.picture.takeChanges();
        if (!screen.sharing || changes.isEmpty()) {
            return;
        }
        Monitor shown = screen.shown;
        if (screen.format == ScreenFormat.thinScreenFormat64) {
            // video: one update of the whole shared part, so no part keeps what an older frame's losses left there
            sendUpdate(screen, shown.x, shown.y, shown.width, shown.height, false);
            sendDone(screen);
            return;
        }
        for (ScreenPicture.Change change : changes) {
            if (change.copy && inside(shown, change.srcX, change.srcY, change.width, change.height)
                    && inside(shown, change.x, change.y, change.width, change.height)) {
                screen.link.send(ThinMessageType.thinScreenUpdateNSTVCopyRect, atomCodec, screen.id(), variableIntCodec, change.srcX - shown.x,
                        variableIntCodec, change.srcY - shown.y, variableIntCodec, change.width, variableIntCodec, change.height,
                        variableIntCodec, change.x - shown.x, variableIntCodec, change.y - shown.y);
                continue;
            }
            int left = Math.max(change.x, shown.x);
            int top = Math.max(change.y, shown.y);
            int right = Math.min(change.x + change.width, shown.x + shown.width);
            int bottom = Math.min(change.y + change.height, shown.y + shown.height);
            if (left < right && top < bottom) {
                sendUpdate(screen, left, top, right - left, bottom - top, false);
            }
        }
        sendDone(screen);
    }

    /** The end of a batch; the picture sent is kept under the batch's number. */
    private static void sendDone(Screen screen) {
        screen.batches++;
        screen.sent.put(screen.batches, new Sent(screen.shown, screen.format, screen.shownPixels()));
        screen.link.send(ThinMessageType.thinScreenUpdateDone, atomCodec, screen.id());
    }

    private static boolean inside(Monitor shown, int x, int y, int width, int height) {
        return x >= shown.x && y >= shown.y && x + width <= shown.x + shown.width && y + height <= shown.y + shown.height;
    }

    /**
     * thinScreenUpdate as ScreenUpdate reads it: the screen, x, y, width, height (in the shared
     * part), the format's code, the data, false, then keyframe (true: the data has a stream header).
     */
    private static void sendUpdate(Screen screen, int x, int y, int width, int height, boolean keyframe) {
        ScreenPicture picture = screen.picture;
        byte[] data = screen.encoder.encode(picture.pixels, picture.width, x, y, width, height, keyframe);
        CompressedOutputStream out = new CompressedOutputStream();
        try {
            out.writeBytes(screen.id().getBytes());
            out.writeVarInt(x - screen.shown.x);
            out.writeVarInt(y - screen.shown.y);
            out.writeVarInt(width);
            out.writeVarInt(height);
            out.writeVarInt(screen.format.getCode());
            out.writeBytes(data);
            out.writeUInt8(0);
            out.writeUInt8(keyframe ? 1 : 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        screen.link.sendPayload(ThinMessageType.thinScreenUpdate, out.toByteArray(), null);
    }

    /** The pointer's image: a magenta arrow with a black edge, hot spot at its tip (0, 0), the rest transparent. */
    public static ReplyFrame pointerImage() {
        int width = 11;
        int height = 16;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x <= y * 2 / 3 && y < 15 - x / 3;
                boolean edge = inside && (x == 0 || x == y * 2 / 3 || y == 14 - x / 3);
                pixels[y * width + x] = !inside ? 0 : edge ? ScreenPicture.BLACK : 0xffff00ff;
            }
        }
        return new ReplyFrame(width, height, pixels);
    }

    // ---- commands ----

    private static String command(Appliance appliance, DataFile.Entry line) {
        if (line.field(0).isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (Screen screen : screens(appliance).values()) {
                text.append(text.length() == 0 ? "" : "\n").append(describe(screen));
            }
            return text.length() == 0 ? "No screen in the data file." : text.toString();
        }
        Screen screen = screen(appliance, line.field(0));
        if (screen == null) {
            return "No screen " + line.field(0) + " in the data file.";
        }
        switch (line.field(1)) {
            case "end":
                synchronized (screen) {
                    if (!screen.sharing) {
                        return "The screen of " + screen.session + " is not shared.";
                    }
                    screen.sharing = false;
                    screen.link.send(ThinMessageType.thinScreenSharingStarted, atomCodec, screen.id(), booleanCodec, false);
                }
                return "The customer of " + screen.session + " ended the sharing.";
            case "show":
                synchronized (screen) {
                    screen.picture.input("customer: " + line.field(2));
                    flush(screen);
                }
                return "The customer of " + screen.session + " wrote: " + line.field(2);
            default:
                return describe(screen);
        }
    }

    private static String describe(Screen screen) {
        return "Screen " + screen.session + " " + screen.picture.width + "x" + screen.picture.height + ", " + screen.monitors.size()
                + " monitor(s): " + (screen.sharing ? "shared (" + (screen.shown == screen.all ? "all" : screen.shown.id) + ", format "
                + screen.format.getCode() + (screen.autoQuality ? "" : ", auto quality off") + ")" : "not shared") + "; last input: " + screen.picture.getLastInput()
                + " (" + screen.picture.inputCount() + " lines in its log)" + (screen.isPrivacy() ? "; privacy display on" : "");
    }
}
