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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The rep's state, sent after each login: the environment values (thinEnvironmentValues, the
 * rep's own and per session), the queues (thinRepAddQueue), their members (thinRepAddMember) and
 * the waiting sessions (thinRepAddSession, then thinRepSessionMoved into their queue). It answers
 * the app's requests for the Jump Groups (thinRepJumpGroupsRequest), the public sites
 * (thinRepPublicSitesRequest) and the session key lifetimes (thinRepSessionKeyTtlListRequest). The
 * command {@code session} puts a new session in a queue.
 *
 * Data file: env (key | value [| session id]), queue (id | name | team, general or private),
 * member (queue id | member id | name | role), session (id | queue id | customer name | then
 * key=Label:Value detail items, or key=value info values), jumpgroup (name | id [| pinnable]),
 * site (name | id), ttl (label | seconds [| default]).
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
    }

    private static final LinkedHashMapType<String, String> INFO = new LinkedHashMapType<>(stringCodec, stringCodec);
    private static final LinkedHashMapType<String, Pair<String, String>> ITEMS =
            new LinkedHashMapType<>(stringCodec, new Tuple2Type<>(stringCodec, stringCodec));
    private static final LinkedHashMapType<String, ByteArray> NAMES_TO_IDS = new LinkedHashMapType<>(stringCodec, dataCodec);

    /** The sessions the stand-in knows, by id (shared with the other areas). */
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
            }
            return sessions;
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
                        Map<String, Session> sessions = sessions(appliance);
                        Session session;
                        synchronized (appliance.getState()) {
                            String id = "s-" + (sessions.size() + 1);
                            while (sessions.containsKey(id)) {
                                id = id + "x";
                            }
                            session = new Session(id, queue);
                            session.info.put("name", line.field(1, "Customer"));
                            addFields(session, line.fields.subList(Math.min(2, line.fields.size()), line.fields.size()));
                            sessions.put(id, session);
                        }
                        for (Link link : appliance.loggedIn()) {
                            sendSession(link, session);
                        }
                        return "Session " + session.id + " (" + session.getName() + ") waits in " + queue + ".";
                    }
                });
    }

    private void sendState(Appliance appliance, Link link) {
        DataFile data = appliance.getData();
        Map<String, Map<EnvKey, String>> environment = new LinkedHashMap<>();
        for (DataFile.Entry entry : data.all("env")) {
            EnvKey key = EnvKey.valueOf(entry.field(0));
            Map<EnvKey, String> values = environment.get(entry.field(2));
            if (values == null) {
                values = new LinkedHashMap<>();
                environment.put(entry.field(2), values);
            }
            values.put(key, entry.field(1));
        }
        Map<EnvKey, String> global = environment.remove("");
        if (global != null) {
            sendEnvironment(link, "", global);
        }
        for (DataFile.Entry entry : data.all("queue")) {
            link.send(ThinMessageType.thinRepAddQueue, atomCodec, LoginArea.bytes(entry.field(0)), stringCodec, entry.field(1, entry.field(0)),
                    new EnumType<>(QueueType.class), queueType(entry.field(2)), new EnumType<>(QueueFlag.class), QueueFlag.thinQueueFlagNone);
        }
        for (DataFile.Entry entry : data.all("member")) {
            link.send(ThinMessageType.thinRepAddMember, atomCodec, LoginArea.bytes(entry.field(0)), dataCodec, LoginArea.bytes(entry.field(1)),
                    stringCodec, entry.field(2, entry.field(1)), stringCodec, entry.field(3, "rep"), stringCodec, "");
        }
        List<Session> all;
        synchronized (appliance.getState()) {
            all = new ArrayList<>(sessions(appliance).values());
        }
        for (Session session : all) {
            sendSession(link, session);
        }
        for (Map.Entry<String, Map<EnvKey, String>> entry : environment.entrySet()) {
            sendEnvironment(link, entry.getKey(), entry.getValue());
        }
    }

    /** thinRepAddSession, then thinRepSessionMoved into its queue. */
    public static void sendSession(Link link, Session session) {
        link.send(ThinMessageType.thinRepAddSession, atomCodec, LoginArea.bytes(session.id), INFO, session.info, ITEMS, session.items);
        link.send(ThinMessageType.thinRepSessionMoved, atomCodec, LoginArea.bytes(session.id), atomCodec, LoginArea.bytes(session.queue));
        // the session's chat members (member lines naming the session), once the app knows the session
        for (DataFile.Entry entry : link.getAppliance().getData().all("member")) {
            if (entry.field(0).equals(session.id)) {
                link.send(ThinMessageType.thinRepAddMember, atomCodec, LoginArea.bytes(session.id), dataCodec, LoginArea.bytes(entry.field(1)),
                        stringCodec, entry.field(2, entry.field(1)), stringCodec, entry.field(3, "sdcust"), stringCodec, "");
            }
        }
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
