package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.codec.io.CompressedOutputStream;
import app.codec.tuple.Pair;
import app.protocol.thin.codec.Codecs.EnumType;
import app.protocol.thin.codec.Codecs.LinkedHashMapType;
import app.protocol.thin.codec.Codecs.Tuple2Type;
import app.thin.message.EnvKey;
import app.thin.message.QueueFlag;
import app.thin.message.QueueType;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The rep's state, sent after each login: the environment values (thinEnvironmentValues, the
 * rep's own and per session), the queues (thinRepAddQueue), their members (thinRepAddMember) and
 * the waiting sessions (thinRepAddSession, then thinRepSessionMoved into their queue, then the
 * session's members: thinRepAddMember, and for the customer thinRepMemberStateChanged, its client
 * runs). It answers the app's requests for the Jump Groups (thinRepJumpGroupsRequest), the public
 * sites (thinRepPublicSitesRequest) and the session key lifetimes
 * (thinRepSessionKeyTtlListRequest).
 * <p>
 * The environment values are kept ({@link #values}, {@link #setValue}): the data file's, then as
 * the appliance changes them (the {@code env} command, the areas' answers) and as the app sets
 * those the appliance confirms back (the rep's switches ENV_REP_SHOWONPUBLICLIST and
 * ENV_REP_AUTOASSIGN, a session's ENV_SESSION_EXTERNALKEY, ENV_SESSION_LOCK and
 * ENV_NSTV_PRIVACYDISPLAY); a login and a join send them as they are then.
 * <p>
 * Commands: {@code session} (a new session waits in a queue), {@code env} (the appliance changes an
 * environment value of the rep or of a session).
 * <p>
 * Data file: env (key | value [| session id]), queue (id | name | team, general or private),
 * member (queue or session id | member id | name | role: rep, or sdcust for a session's customer),
 * session (id | queue id, empty for a session that waits in no queue, of which only the rep its
 * invite key lets in is told | customer name | then key=Label:Value detail items, or key=value info
 * values), jumpgroup (name | id [| pinnable]), site (name | id), ttl (label | seconds [| default]).
 */
public class RepStateArea implements Area {
    /** A session the stand-in knows (from the data file or a command); in the state under "sessions". */
    public static class Session {
        public final String id;
        public volatile String queue;
        public final Map<String, String> info = new LinkedHashMap<>();
        public final Map<String, Pair<String, String>> items = new LinkedHashMap<>();

        public Session(String id, String queue) {
            this.id = id;
            this.queue = queue;
        }

        public String getName() {
            return info.get("name");
        }

        /** In a queue, so every rep is told of it at login (else only the rep invited into it). */
        public boolean isListed() {
            return !queue.isEmpty();
        }
    }

    /** What the app sets that the appliance keeps and confirms back. */
    private static final Set<EnvKey> CONFIRMED = EnumSet.of(EnvKey.ENV_REP_SHOWONPUBLICLIST, EnvKey.ENV_REP_AUTOASSIGN,
            EnvKey.ENV_SESSION_EXTERNALKEY, EnvKey.ENV_SESSION_LOCK, EnvKey.ENV_NSTV_PRIVACYDISPLAY);

    private static final LinkedHashMapType<String, String> INFO = new LinkedHashMapType<>(stringCodec, stringCodec);
    private static final LinkedHashMapType<String, Pair<String, String>> ITEMS =
            new LinkedHashMapType<>(stringCodec, new Tuple2Type<>(stringCodec, stringCodec));
    private static final LinkedHashMapType<String, ByteArray> NAMES_TO_IDS = new LinkedHashMapType<>(stringCodec, dataCodec);

    /** The sessions the stand-in knows, by id (shared with the other areas); the ids given so far are under "session ids". */
    @SuppressWarnings("unchecked")
    public static Map<String, Session> sessions(Appliance appliance) {
        synchronized (appliance.getState()) {
            Map<String, Session> sessions = (Map<String, Session>) appliance.getState().get("sessions");
            if (sessions == null) {
                sessions = new LinkedHashMap<>();
                for (DataFile.Entry entry : appliance.getData().all("session")) {
                    Session session = new Session(entry.field(0), entry.field(1));
                    session.info.put("name", entry.field(2, "Customer"));
                    addFields(session, entry.fields.subList(Math.min(3, entry.fields.size()), entry.fields.size()));
                    sessions.put(session.id, session);
                }
                appliance.getState().put("sessions", sessions);
                appliance.getState().put("session ids", new HashSet<>(sessions.keySet()));
            }
            return sessions;
        }
    }

    /** A new session in the queue, under the first id s-1, s-2 ... that no session had yet (one that ended keeps its id). */
    @SuppressWarnings("unchecked")
    public static Session newSession(Appliance appliance, String queue, String name, List<String> fields) {
        Map<String, Session> sessions = sessions(appliance);
        synchronized (appliance.getState()) {
            Set<String> given = (Set<String>) appliance.getState().get("session ids");
            int number = 1;
            while (given.contains("s-" + number)) {
                number++;
            }
            Session session = new Session("s-" + number, queue);
            session.info.put("name", name);
            addFields(session, fields);
            sessions.put(session.id, session);
            given.add(session.id);
            return session;
        }
    }

    /** key=Label:Value becomes a detail item, key=value an info value. */
    static void addFields(Session session, List<String> fields) {
        for (String field : fields) {
            int equals = field.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String key = field.substring(0, equals).trim();
            String value = field.substring(equals + 1).trim();
            int colon = value.indexOf(':');
            if (colon >= 0) {
                session.items.put(key, new Pair<>(value.substring(0, colon).trim(), value.substring(colon + 1).trim()));
            } else {
                session.info.put(key, value);
            }
        }
    }

    @Override
    public void attach(final Appliance appliance) {
        appliance.onLogin(new Appliance.LoginListener() {
            @Override
            public void onLogin(Link link) {
                sendState(appliance, link);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepJumpGroupsRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                boolean full = (Boolean) message.read(booleanCodec).get(0);
                message.note = full ? "all" : "pinnable";
                Map<String, ByteArray> groups = new LinkedHashMap<>();
                for (DataFile.Entry entry : appliance.getData().all("jumpgroup")) {
                    if (full || entry.field(2).equals("pinnable")) {
                        groups.put(entry.field(0), LoginArea.bytes(entry.field(1, entry.field(0))));
                    }
                }
                link.send(ThinMessageType.thinRepJumpGroupsResponse, NAMES_TO_IDS, groups);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepPublicSitesRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) {
                Map<String, ByteArray> sites = new LinkedHashMap<>();
                for (DataFile.Entry entry : appliance.getData().all("site")) {
                    sites.put(entry.field(0), LoginArea.bytes(entry.field(1, entry.field(0))));
                }
                link.send(ThinMessageType.thinRepPublicSitesResponse, NAMES_TO_IDS, sites);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepSessionKeyTtlListRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) {
                Map<String, Integer> ttls = new LinkedHashMap<>();
                int defaultTtl = -1;
                for (DataFile.Entry entry : appliance.getData().all("ttl")) {
                    int seconds = Integer.parseInt(entry.field(1, "0"));
                    ttls.put(entry.field(0), seconds);
                    if (defaultTtl < 0 || entry.field(2).equals("default")) {
                        defaultTtl = seconds;
                    }
                }
                link.send(ThinMessageType.thinRepSessionKeyTtlListResponse, variableIntCodec, Math.max(defaultTtl, 0),
                        new LinkedHashMapType<>(stringCodec, variableIntCodec), ttls);
            }
        });
        appliance.onCommand("session", "session queue id | customer name [| key=Label:Value ...]: a new session waits in the queue",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        String queue = line.field(0);
                        if (appliance.getData().find("queue", queue) == null) {
                            return "No queue " + queue + " in the data file.";
                        }
                        Session session = newSession(appliance, queue, line.field(1, "Customer"),
                                line.fields.subList(Math.min(2, line.fields.size()), line.fields.size()));
                        for (Link link : appliance.loggedIn()) {
                            sendSession(link, session);
                        }
                        return "Session " + session.id + " (" + session.getName() + ") waits in " + queue + ".";
                    }
                });
        appliance.onCommand("env", "env KEY | value [| session id]: the appliance changes an environment value, the rep's own or a"
                + " session's (a capability, a switch, a state; keys as in EnvKey)", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                EnvKey key = EnvKey.valueOf(line.field(0));
                keep(appliance, line.field(2), key, line.field(1));
                List<Link> links = appliance.loggedIn();
                for (Link link : links) {
                    sendEnvironment(link, line.field(2), Collections.singletonMap(key, line.field(1)));
                }
                return (links.isEmpty() ? "Kept (no rep is logged in): " : "Sent: ") + key + "=" + line.field(1)
                        + (line.field(2).isEmpty() ? "" : " for " + line.field(2));
            }
        });
        appliance.onMessage(ThinMessageType.thinEnvironmentValues, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                Map<EnvKey, String> values = new LinkedHashMap<>();
                String id = Appliance.readEnvironment(message, values).toString();
                values.keySet().retainAll(CONFIRMED);
                for (Map.Entry<EnvKey, String> value : values.entrySet()) {
                    keep(appliance, id, value.getKey(), value.getValue());
                }
                if (!values.isEmpty()) {
                    sendEnvironment(link, id, values);
                }
            }
        });
    }

    // ---- the environment values ----

    /** The values kept, by id ("" the rep's own, else a session id), from the data file's env lines at first. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<EnvKey, String>> environment(Appliance appliance) {
        synchronized (appliance.getState()) {
            Map<String, Map<EnvKey, String>> environment = (Map<String, Map<EnvKey, String>>) appliance.getState().get("environment");
            if (environment == null) {
                environment = new LinkedHashMap<>();
                environment.put("", new LinkedHashMap<EnvKey, String>());
                for (DataFile.Entry entry : appliance.getData().all("env")) {
                    environment.computeIfAbsent(entry.field(2), id -> new LinkedHashMap<>()).put(EnvKey.valueOf(entry.field(0)), entry.field(1));
                }
                appliance.getState().put("environment", environment);
            }
            return environment;
        }
    }

    /** The values kept for the id ("" the rep's own, else a session id), as they are now. */
    public static Map<EnvKey, String> values(Appliance appliance, String id) {
        synchronized (appliance.getState()) {
            Map<EnvKey, String> values = environment(appliance).get(id);
            return values == null ? new LinkedHashMap<EnvKey, String>() : new LinkedHashMap<>(values);
        }
    }

    /** The value kept for the key of the id, or null. */
    public static String value(Appliance appliance, String id, EnvKey key) {
        return values(appliance, id).get(key);
    }

    private static void keep(Appliance appliance, String id, EnvKey key, String value) {
        synchronized (appliance.getState()) {
            environment(appliance).computeIfAbsent(id, any -> new LinkedHashMap<>()).put(key, value);
        }
    }

    /** Keeps a value of the id ("" the rep's own, else a session id) and sends it to the app. */
    public static void setValue(Link link, String id, EnvKey key, String value) {
        keep(link.getAppliance(), id, key, value);
        sendEnvironment(link, id, Collections.singletonMap(key, value));
    }

    private void sendState(Appliance appliance, Link link) {
        DataFile data = appliance.getData();
        Map<String, Map<EnvKey, String>> environment = new LinkedHashMap<>();
        synchronized (appliance.getState()) {
            for (Map.Entry<String, Map<EnvKey, String>> entry : environment(appliance).entrySet()) {
                environment.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
            }
        }
        sendEnvironment(link, "", environment.remove(""));
        for (DataFile.Entry entry : data.all("queue")) {
            link.send(ThinMessageType.thinRepAddQueue, atomCodec, LoginArea.bytes(entry.field(0)), stringCodec, entry.field(1, entry.field(0)),
                    new EnumType<>(QueueType.class), queueType(entry.field(2)), new EnumType<>(QueueFlag.class), QueueFlag.thinQueueFlagNone);
            sendMembers(link, entry.field(0));
        }
        List<Session> all;
        synchronized (appliance.getState()) {
            all = new ArrayList<>(sessions(appliance).values());
        }
        for (Session session : all) {
            if (session.isListed()) {
                sendSession(link, session);
            } else {
                environment.remove(session.id);
            }
        }
        for (Map.Entry<String, Map<EnvKey, String>> entry : environment.entrySet()) {
            sendEnvironment(link, entry.getKey(), entry.getValue());
        }
    }

    /** thinRepAddSession, then thinRepSessionMoved into its queue (if it is in one), then its members. */
    public static void sendSession(Link link, Session session) {
        link.send(ThinMessageType.thinRepAddSession, atomCodec, LoginArea.bytes(session.id), INFO, session.info, ITEMS, session.items);
        if (session.isListed()) {
            link.send(ThinMessageType.thinRepSessionMoved, atomCodec, LoginArea.bytes(session.id), atomCodec, LoginArea.bytes(session.queue));
        }
        sendMembers(link, session.id);
    }

    /** The member lines of a queue or a session: thinRepAddMember each; a session's customer's client runs (thinRepMemberStateChanged). */
    private static void sendMembers(Link link, String conference) {
        for (DataFile.Entry entry : link.getAppliance().getData().all("member")) {
            if (entry.field(0).equals(conference)) {
                String role = entry.field(3, "rep");
                link.send(ThinMessageType.thinRepAddMember, atomCodec, LoginArea.bytes(conference), dataCodec, LoginArea.bytes(entry.field(1)),
                        stringCodec, entry.field(2, entry.field(1)), stringCodec, role, stringCodec, "");
                if (role.equals("sdcust")) {
                    link.send(ThinMessageType.thinRepMemberStateChanged, atomCodec, LoginArea.bytes(conference), atomCodec,
                            LoginArea.bytes(entry.field(1)), booleanCodec, true);
                }
            }
        }
    }

    /** The name of a member of the queue or session (member lines), or the id. */
    public static String memberName(Appliance appliance, String conference, String id) {
        for (DataFile.Entry entry : appliance.getData().all("member")) {
            if (entry.field(0).equals(conference) && entry.field(1).equals(id)) {
                return entry.field(2, id);
            }
        }
        return id;
    }

    /** The name of a session's customer: its sdcust member line's, else the session's customer name. */
    public static String customerName(Appliance appliance, String session) {
        for (DataFile.Entry entry : appliance.getData().all("member")) {
            if (entry.field(0).equals(session) && entry.field(3, "rep").equals("sdcust")) {
                return entry.field(2, entry.field(1));
            }
        }
        Session known = sessions(appliance).get(session);
        return known == null ? "Customer" : known.getName();
    }

    /** thinEnvironmentValues as EnvironmentManager reads it: the id (empty: the rep's own), then key, value pairs. */
    public static void sendEnvironment(Link link, String id, Map<EnvKey, String> values) {
        CompressedOutputStream out = new CompressedOutputStream();
        try {
            out.writeBytes(LoginArea.bytes(id).getBytes());
            out.writeVarInt(values.size());
            for (Map.Entry<EnvKey, String> value : values.entrySet()) {
                out.writeVarInt(value.getKey().getId());
                out.writeString(value.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        link.sendPayload(ThinMessageType.thinEnvironmentValues, out.toByteArray(), null);
    }

    private static QueueType queueType(String name) {
        switch (name) {
            case "team":
                return QueueType.thinQueueTeam;
            case "private":
                return QueueType.thinQueuePrivate;
            default:
                return QueueType.thinQueueGeneral;
        }
    }
}
