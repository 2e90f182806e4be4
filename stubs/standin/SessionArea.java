package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;
import static standin.LoginArea.text;

import app.protocol.thin.codec.Codecs.ArrayListType;
import app.protocol.thin.codec.Codecs.EnumType;
import app.protocol.thin.codec.Codecs.LinkedHashMapType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.thin.message.EnvKey;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;
import app.util.PropertyMap;
import app.util.StringCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The session screen.
 * <ul>
 * <li>Joining: the rep joins a session when the app takes it from a queue (thinRepTakeSession),
 * when the command {@code join} puts the rep in one, when an invite key lets the rep in
 * ({@link LoginArea}) and when a Jump Item starts ({@link JumpArea}). The stand-in sends the
 * session if the rep was not told of it at login (a session in no queue), its environment values
 * as kept (capabilities and states, thinEnvironmentValues for the session), its special actions
 * (thinScreenSetSpecialActions), then thinRepJoinedSession. Its members came with the session
 * ({@link RepStateArea}).</li>
 * <li>Chat, in a session or a queue's team chat: the rep's lines (thinChatSimple, to everyone or
 * to members) are echoed into the transcript; typing (thinChatTyping) and link clicks
 * (thinChatLinkClicked, answered with thinChatDisableLink) are recorded. Commands {@code
 * chatstyle} (a formatted line), {@code typing} (a member is typing) and {@code link} (a link in
 * the chat); each line of theirs is the customer's, "name: text" and a line end.</li>
 * <li>Summary: the notes (thinRepSessionNotesRequest answered with thinRepSessionNotesClear and a
 * thinRepSessionNoteAdded per note; thinRepSessionNoteAdd keeps a note). The external key and the
 * termination option the app sets are kept and confirmed by {@link RepStateArea}.</li>
 * <li>Close: thinRepEndSession with hold, or without (leave or end, by the session's
 * ENV_SESSION_ENDOPTIONS: 1 and 3 end it): the rep leaves (thinRepLeftSession); an ended session
 * is deleted (thinRepDeleteSession). The command {@code endsession} ends a session from the
 * customer's side.</li>
 * <li>Pin (thinRepPinSession): the first request (state 0) is answered with the {@code
 * pin_confirm} question (thinRepPinSessionResponse, Yes state 1, No state 2); state 1 pins the
 * session (ENV_SESSION_PINNED 3). Unpin (thinRepUnpinSession): a session pinned with a password
 * asks for it (thinRepUnpinSessionResponse) until it is given; then ENV_SESSION_PINNED 2.</li>
 * <li>Elevate (thinRepElevate, thinRepElevateWithCredentials): the session is elevated
 * (ENV_CAP_ELEVATE 0).</li>
 * <li>Callback button: thinRepCallbackInfoRequest is answered with the profiles and queues
 * (thinRepCallbackInfoResponse); thinRepCallbackDeploy deploys it (ENV_SESSION_CALLBACK 3),
 * thinRepCallbackUndeploy removes it (ENV_SESSION_CALLBACK 2). The command {@code callbackinfo
 * hold} holds the answers back until {@code callbackinfo answer}.</li>
 * </ul>
 * Data file: note (session id | author | text), pin_confirm (the question before pinning),
 * callbackprofile (name | id), the queues (queue), specialaction (session id | action id | label
 * [| notice=text] [| prompt=text] [| in=folder id]; the chosen action is recorded by
 * {@link ScreenArea}).
 */
public class SessionArea implements Area {
    private static final LinkedHashMapType<String, ByteArray> NAMES_TO_IDS = new LinkedHashMapType<>(stringCodec, dataCodec);
    private static final ProtocolAdditionMarkerType<ByteArray> CONFERENCE = new ProtocolAdditionMarkerType<>(atomCodec);

    /** A pinned session's Jump Group and password. */
    private static class Pin {
        final String group;
        final String password;

        Pin(String group, String password) {
            this.group = group;
            this.password = password;
        }
    }

    /** A note of a session. */
    private static class Note {
        final String author;
        final String text;
        final long time;

        Note(String author, String text, long time) {
            this.author = author;
            this.text = text;
            this.time = time;
        }
    }

    private final Map<String, List<Note>> notes = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    /** The answers to callback button info requests, held back by {@code callbackinfo hold}. */
    private final HeldAnswers heldCallbackInfo = new HeldAnswers();
    private final AtomicInteger linkCount = new AtomicInteger();

    @Override
    public void attach(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepTakeSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                String session = session(message);
                message.note = "take " + session;
                if (RepStateArea.sessions(appliance).containsKey(session)) {
                    join(appliance, link, session);
                }
            }
        });
        appliance.onCommand("join", "join session id: the appliance puts the rep in the session", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                String session = line.field(0);
                if (!RepStateArea.sessions(appliance).containsKey(session)) {
                    return "No session " + session + ".";
                }
                List<Link> links = appliance.loggedIn();
                for (Link link : links) {
                    join(appliance, link, session);
                }
                return links.isEmpty() ? "No rep is logged in." : "The rep joined " + session + ".";
            }
        });
        attachChat(appliance);
        attachSummary(appliance);
        attachClose(appliance);
        attachActions(appliance);
    }

    // ---- joining ----

    /**
     * The rep joins the session: a session in no queue is sent first (the rep was not told of it at
     * login), then the session's values and special actions, then thinRepJoinedSession.
     */
    static void join(Appliance appliance, Link link, String session) {
        RepStateArea.Session known = RepStateArea.sessions(appliance).get(session);
        if (known != null && !known.isListed()) {
            RepStateArea.sendSession(link, known);
        }
        Map<EnvKey, String> values = RepStateArea.values(appliance, session);
        if (!values.isEmpty()) {
            RepStateArea.sendEnvironment(link, session, values);
        }
        String actions = specialActions(appliance, session, "");
        if (!actions.isEmpty()) {
            link.send(ThinMessageType.thinScreenSetSpecialActions, atomCodec, LoginArea.bytes(session), stringCodec, actions,
                    new ProtocolAdditionMarkerType<>(booleanCodec), false);
        }
        link.send(ThinMessageType.thinRepJoinedSession, atomCodec, LoginArea.bytes(session));
        appliance.log(link.getUser() + " joined " + session);
    }

    /** The special actions in a folder ("" for the top) as the app reads them: id to encoded values. */
    private static String specialActions(Appliance appliance, String session, String folder) {
        PropertyMap actions = new PropertyMap();
        for (DataFile.Entry entry : appliance.getData().all("specialaction")) {
            if (!entry.field(0).equals(session)) {
                continue;
            }
            PropertyMap values = new PropertyMap();
            values.put("label", entry.field(2, entry.field(1)));
            String in = "";
            for (String field : entry.fields.subList(Math.min(3, entry.fields.size()), entry.fields.size())) {
                int equals = field.indexOf('=');
                String name = equals < 0 ? field : field.substring(0, equals).trim();
                String value = equals < 0 ? "" : field.substring(equals + 1).trim();
                if (name.equals("in")) {
                    in = value;
                } else {
                    values.put(name, value);
                }
            }
            if (!in.equals(folder)) {
                continue;
            }
            String children = specialActions(appliance, session, entry.field(1));
            if (!children.isEmpty()) {
                values.put("items", children);
            }
            actions.put(entry.field(1), StringCodec.encodeMap(values));
        }
        return StringCodec.encodeMap(actions);
    }

    // ---- chat ----

    private void attachChat(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinChatSimple, new Appliance.MessageHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(booleanCodec, stringCodec, CONFERENCE, new ArrayListType<>(dataCodec));
                String text = (String) fields.get(1);
                String conference = text((ByteArray) fields.get(2));
                List<String> to = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (ByteArray member : (List<ByteArray>) fields.get(3)) {
                    to.add(text(member));
                    names.add(RepStateArea.memberName(appliance, conference, text(member)));
                }
                message.note = conference + (to.isEmpty() ? " to everyone" : " to " + to) + ": " + text;
                String line = link.getUser() + (to.isEmpty() ? "" : " (to " + String.join(", ", names) + ")") + ": " + text + "\n";
                chatLine(link, conference, line, 0, 0);
            }
        });
        appliance.onMessage(ThinMessageType.thinChatTyping, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                message.note = text((ByteArray) message.read(CONFERENCE).get(0));
            }
        });
        appliance.onMessage(ThinMessageType.thinChatLinkClicked, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(dataCodec, CONFERENCE);
                message.note = text((ByteArray) fields.get(1)) + " link " + text((ByteArray) fields.get(0));
                // the customer opened the link: it is done
                link.send(ThinMessageType.thinChatDisableLink, booleanCodec, false, dataCodec, fields.get(0), CONFERENCE, fields.get(1));
            }
        });
        appliance.onCommand("chatstyle", "chatstyle session id | text | bold, italic, underline (any, separated by spaces) | color (RRGGBB):"
                + " a formatted chat line", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                final String session = line.field(0);
                final String text = RepStateArea.customerName(appliance, session) + ": " + line.field(1);
                String styles = line.field(2);
                final int flags = (styles.contains("bold") ? 1 : 0) | (styles.contains("underline") ? 2 : 0) | (styles.contains("italic") ? 4 : 0);
                final int color = line.field(3).isEmpty() ? 0 : Integer.parseInt(line.field(3), 16);
                for (Link link : appliance.loggedIn()) {
                    chatLine(link, session, text + "\n", flags, color);
                }
                return "Chat in " + session + ": " + text;
            }
        });
        appliance.onCommand("typing", "typing session id | member id [| seconds]: a member of the session is typing", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                String session = line.field(0);
                int seconds = Integer.parseInt(line.field(2, "5"));
                for (Link link : appliance.loggedIn()) {
                    link.send(ThinMessageType.thinChatMemberIsTyping, CONFERENCE, LoginArea.bytes(session), atomCodec, LoginArea.bytes(line.field(1)),
                            variableIntCodec, seconds);
                }
                return line.field(1) + " is typing in " + session + ".";
            }
        });
        appliance.onCommand("link", "link session id | text | address [| link id]: a link in the chat (the customer's to open)", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                String session = line.field(0);
                String id = line.field(3).isEmpty() ? "link-" + linkCount.incrementAndGet() : line.field(3);
                for (Link link : appliance.loggedIn()) {
                    formatted(link, session, RepStateArea.customerName(appliance, session) + ": ", 0, 0);
                    link.send(ThinMessageType.thinChatLink, stringCodec, line.field(1), dataCodec, LoginArea.bytes(id), stringCodec,
                            line.field(2, "https://example.com/"), CONFERENCE, LoginArea.bytes(session));
                    formatted(link, session, "\n", 0, 0);
                    flush(link, session);
                }
                return "Link " + id + " in " + session + ": " + line.field(1);
            }
        });
    }

    /**
     * One chat line in a conference, a session or a queue's team chat (flags: 1 bold, 2 underline,
     * 4 italic; color RRGGBB, 0 for none): thinChatFormatted, then thinChatFlush.
     */
    static void chatLine(Link link, String conference, String text, int flags, int color) {
        formatted(link, conference, text, flags, color);
        flush(link, conference);
    }

    /** A piece of a chat line (thinChatFormatted), shown once the chat is flushed. */
    private static void formatted(Link link, String conference, String text, int flags, int color) {
        link.send(ThinMessageType.thinChatFormatted, variableIntCodec, flags, variableIntCodec, color, stringCodec, text,
                CONFERENCE, LoginArea.bytes(conference), variableIntCodec, 0);
    }

    private static void flush(Link link, String conference) {
        link.send(ThinMessageType.thinChatFlush, CONFERENCE, LoginArea.bytes(conference), variableIntCodec, 0, dataCodec, LoginArea.bytes(""));
    }

    // ---- summary ----

    private void attachSummary(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepSessionNotesRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                String session = session(message);
                message.note = session;
                link.send(ThinMessageType.thinRepSessionNotesClear, atomCodec, LoginArea.bytes(session));
                for (Note note : notes(appliance, session)) {
                    link.send(ThinMessageType.thinRepSessionNoteAdded, atomCodec, LoginArea.bytes(session), variableIntCodec, (int) note.time,
                            stringCodec, note.author, stringCodec, note.text);
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinRepSessionNoteAdd, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, stringCodec);
                String session = text((ByteArray) fields.get(0));
                message.note = session + ": " + fields.get(1);
                notes(appliance, session).add(new Note(link.getUser(), (String) fields.get(1), System.currentTimeMillis() / 1000));
            }
        });
    }

    private synchronized List<Note> notes(Appliance appliance, String session) {
        List<Note> list = notes.get(session);
        if (list == null) {
            list = new java.util.concurrent.CopyOnWriteArrayList<>();
            long time = System.currentTimeMillis() / 1000 - 3600;
            for (DataFile.Entry entry : appliance.getData().all("note")) {
                if (entry.field(0).equals(session)) {
                    list.add(new Note(entry.field(1), entry.field(2), time));
                }
            }
            notes.put(session, list);
        }
        return list;
    }

    // ---- close ----

    private void attachClose(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepEndSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, booleanCodec);
                String session = text((ByteArray) fields.get(0));
                boolean hold = (Boolean) fields.get(1);
                String endOptions = RepStateArea.value(appliance, session, EnvKey.ENV_SESSION_ENDOPTIONS);
                boolean end = !hold && ("1".equals(endOptions) || "3".equals(endOptions));
                message.note = session + (hold ? " hold" : end ? " end" : " leave");
                link.send(ThinMessageType.thinRepLeftSession, atomCodec, LoginArea.bytes(session));
                if (end) {
                    delete(appliance, session);
                }
            }
        });
        appliance.onCommand("endsession", "endsession session id: the session ends (the customer left)", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                String session = line.field(0);
                for (Link link : appliance.loggedIn()) {
                    link.send(ThinMessageType.thinRepLeftSession, atomCodec, LoginArea.bytes(session));
                }
                delete(appliance, session);
                return "Session " + session + " ended.";
            }
        });
    }

    /** The session is gone: every rep is told (thinRepDeleteSession). */
    private static void delete(Appliance appliance, String session) {
        synchronized (appliance.getState()) {
            RepStateArea.sessions(appliance).remove(session);
        }
        for (Link link : appliance.loggedIn()) {
            link.send(ThinMessageType.thinRepDeleteSession, atomCodec, LoginArea.bytes(session));
        }
    }

    // ---- pin, elevate, callback button, special actions ----

    private void attachActions(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepPinSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, dataCodec, secretStringCodec, variableIntCodec);
                String session = text((ByteArray) fields.get(0));
                String group = text((ByteArray) fields.get(1));
                String password = (String) fields.get(2);
                int state = (Integer) fields.get(3);
                message.note = session + " in " + group + (password.isEmpty() ? "" : " with a password") + ", state " + state;
                String question = appliance.getData().value("pin_confirm", "");
                if (state == 0 && !question.isEmpty()) {
                    link.send(ThinMessageType.thinRepPinSessionResponse, atomCodec, LoginArea.bytes(session), stringCodec, question,
                            variableIntCodec, 1, variableIntCodec, 2);
                } else if (state != 2) {
                    synchronized (SessionArea.this) {
                        pins.put(session, new Pin(group, password));
                    }
                    RepStateArea.setValue(link, session, EnvKey.ENV_SESSION_PINNED, "3");
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinRepUnpinSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, secretStringCodec);
                String session = text((ByteArray) fields.get(0));
                String password = (String) fields.get(1);
                message.note = session + (password.isEmpty() ? "" : " with a password");
                Pin pin;
                synchronized (SessionArea.this) {
                    pin = pins.get(session);
                }
                if (pin != null && !pin.password.isEmpty() && !pin.password.equals(password)) {
                    link.send(ThinMessageType.thinRepUnpinSessionResponse, atomCodec, LoginArea.bytes(session), stringCodec,
                            password.isEmpty() ? "Enter the password the session was pinned with." : "The password is not right.", booleanCodec, true);
                    return;
                }
                synchronized (SessionArea.this) {
                    pins.remove(session);
                }
                RepStateArea.setValue(link, session, EnvKey.ENV_SESSION_PINNED, "2");
            }
        });
        setsValue(appliance, ThinMessageType.thinRepElevate, EnvKey.ENV_CAP_ELEVATE, "0");
        appliance.onMessage(ThinMessageType.thinRepElevateWithCredentials, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, new EnumType<>(ThinCredentials.class), stringCodec, secretStringCodec);
                String session = text((ByteArray) fields.get(0));
                String user = (String) fields.get(2);
                message.note = session + (user.isEmpty() ? " (the customer is asked)" : " as " + user + (((String) fields.get(3)).isEmpty() ? "" : " with a password"));
                RepStateArea.setValue(link, session, EnvKey.ENV_CAP_ELEVATE, "0");
            }
        });
        appliance.onMessage(ThinMessageType.thinRepCallbackInfoRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(final Link link, Received message) throws IOException {
                final String session = session(message);
                message.note = session;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        Map<String, ByteArray> profiles = new LinkedHashMap<>();
                        for (DataFile.Entry entry : appliance.getData().all("callbackprofile")) {
                            profiles.put(entry.field(0), LoginArea.bytes(entry.field(1, entry.field(0))));
                        }
                        Map<String, ByteArray> queues = new LinkedHashMap<>();
                        for (DataFile.Entry entry : appliance.getData().all("queue")) {
                            queues.put(entry.field(1, entry.field(0)), LoginArea.bytes(entry.field(0)));
                        }
                        link.send(ThinMessageType.thinRepCallbackInfoResponse, atomCodec, LoginArea.bytes(session), NAMES_TO_IDS, profiles, NAMES_TO_IDS, queues);
                    }
                };
                heldCallbackInfo.answer(answer);
            }
        });
        appliance.onCommand("callbackinfo", "callbackinfo hold|answer: the appliance holds back its answers to the callback button's"
                + " info requests, or sends the held ones and answers again", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                boolean hold = line.field(0).equals("hold");
                heldCallbackInfo.hold(hold);
                return hold ? "Callback button info requests are held." : "Callback button info requests are answered.";
            }
        });
        appliance.onMessage(ThinMessageType.thinRepCallbackDeploy, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, stringCodec, dataCodec, variableIntCodec, dataCodec);
                String session = text((ByteArray) fields.get(0));
                long days = Math.round(((Integer) fields.get(3) - System.currentTimeMillis() / 1000) / 86400.0);
                message.note = session + ": \"" + fields.get(1) + "\" to " + text((ByteArray) fields.get(2)) + ", profile "
                        + text((ByteArray) fields.get(4)) + ", expires in " + days + " days";
                RepStateArea.setValue(link, session, EnvKey.ENV_SESSION_CALLBACK, "3");
            }
        });
        setsValue(appliance, ThinMessageType.thinRepCallbackUndeploy, EnvKey.ENV_SESSION_CALLBACK, "2");
    }

    /** A request that names only the session sets one of the session's values (the note: the session). */
    private static void setsValue(Appliance appliance, ThinMessageType type, final EnvKey key, final String value) {
        appliance.onMessage(type, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                String session = session(message);
                message.note = session;
                RepStateArea.setValue(link, session, key, value);
            }
        });
    }

    // ---- helpers ----

    /** The first field of the message, a session id. */
    private static String session(Received message) throws IOException {
        return text((ByteArray) message.read(atomCodec).get(0));
    }
}
