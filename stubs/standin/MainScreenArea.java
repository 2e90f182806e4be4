package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.codec.io.CompressedInputStream;
import app.protocol.thin.codec.Codecs.ArrayListType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.thin.message.EnvKey;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * What the main screen asks of the appliance: taking a session (thinRepTakeSession) joins the rep
 * to it (thinRepJoinedSession); declining one (thinRepDeclineSession) takes it off the rep's list
 * (thinRepDeleteSession); a chat line the rep writes (thinChatSimple) is recorded with its text and
 * conference, and in a queue's team chat it is sent back as the team sees it (thinChatFormatted,
 * then thinChatFlush). The rep's switches (ENV_REP_SHOWONPUBLICLIST, ENV_REP_AUTOASSIGN) the app
 * sets are confirmed back to it (thinEnvironmentValues), as the appliance keeps them. Commands: {@code teamchat} (a queue member writes a line in the team chat),
 * {@code env} (the appliance changes an environment value: a capability, a switch, a session's
 * value), {@code down [message]} (the appliance goes out of service: every connection drops and
 * each login is refused with the message, so the app's reconnect fails), {@code hold} (the
 * appliance is slow to come back: every connection drops and each login waits for its answer)
 * and {@code up} (logins are taken again, the held ones answered).
 */
public class MainScreenArea implements Area {
    /** In the state while the appliance is down: the message logins are refused with. */
    private static final String DOWN = "down";
    /** In the state while the appliance holds the logins. */
    private static final String HELD = "held";
    private static final ProtocolAdditionMarkerType<ByteArray> CONFERENCE = new ProtocolAdditionMarkerType<>(atomCodec);

    @Override
    public void attach(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepTakeSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                message.note = "take " + text(session);
                link.send(ThinMessageType.thinRepJoinedSession, atomCodec, session);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepDeclineSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                message.note = "decline " + text(session);
                link.send(ThinMessageType.thinRepDeleteSession, atomCodec, session);
            }
        });
        appliance.onMessage(ThinMessageType.thinChatSimple, new Appliance.MessageHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(booleanCodec, stringCodec, CONFERENCE, new ArrayListType<ByteArray>(dataCodec));
                String text = (String) fields.get(1);
                ByteArray conference = (ByteArray) fields.get(2);
                message.note = "chat " + text(conference) + ": " + text;
                if (appliance.getData().find("queue", text(conference)) != null) {
                    sendLine(link, conference, link.getUser() + ": " + text);
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinEnvironmentValues, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                CompressedInputStream in = new CompressedInputStream(message.payload);
                boolean rep = in.readBytes().length == 0;
                int count = in.readVarInt();
                Map<EnvKey, String> switches = new LinkedHashMap<>();
                for (int i = 0; i < count; i++) {
                    EnvKey key = EnvKey.fromId(in.readVarInt());
                    String value = in.readString();
                    if (rep && (key == EnvKey.ENV_REP_SHOWONPUBLICLIST || key == EnvKey.ENV_REP_AUTOASSIGN)) {
                        switches.put(key, value);
                    }
                }
                if (!switches.isEmpty()) {
                    RepStateArea.sendEnvironment(link, "", switches);
                }
            }
        });
        appliance.onCommand("teamchat", "teamchat queue id | member name | text: a member writes a line in the queue's team chat",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        ByteArray queue = LoginArea.bytes(line.field(0));
                        String text = line.field(1, "Member") + ": " + line.field(2);
                        List<Link> links = appliance.loggedIn();
                        for (Link link : links) {
                            sendLine(link, queue, text);
                        }
                        return links.isEmpty() ? "No rep is logged in." : "Team chat in " + line.field(0) + ": " + text;
                    }
                });
        appliance.onCommand("env", "env KEY | value [| session id]: the appliance changes an environment value of the rep (keys as in EnvKey)",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        Map<EnvKey, String> values = new LinkedHashMap<>();
                        values.put(EnvKey.valueOf(line.field(0)), line.field(1));
                        List<Link> links = appliance.loggedIn();
                        for (Link link : links) {
                            RepStateArea.sendEnvironment(link, line.field(2), values);
                        }
                        return links.isEmpty() ? "No rep is logged in." : "Sent " + line.field(0) + "=" + line.field(1) + ".";
                    }
                });
        appliance.onCommand("down", "down [message]: the appliance goes out of service: connections drop, logins are refused with the message until up",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        String text = line.field(0, "The appliance is out of service.");
                        appliance.getState().put(DOWN, text);
                        dropAll(appliance);
                        return "The appliance is down: " + text;
                    }
                });
        appliance.onCommand("hold", "hold: the appliance is slow to come back: connections drop, logins wait for their answer until up",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        appliance.getState().put(HELD, Boolean.TRUE);
                        dropAll(appliance);
                        return "The appliance holds the logins until up.";
                    }
                });
        appliance.onCommand("up", "up: the appliance takes logins again (and answers those it held)", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                Map<String, Object> state = appliance.getState();
                synchronized (state) {
                    state.remove(DOWN);
                    state.remove(HELD);
                    state.notifyAll();
                }
                return "The appliance is up.";
            }
        });
    }

    /**
     * For the login: waits while the appliance holds logins ({@code hold}), then returns the
     * message to refuse it with while the appliance is down, or null.
     */
    public static String awaitUp(Appliance appliance) {
        Map<String, Object> state = appliance.getState();
        synchronized (state) {
            while (state.containsKey(HELD)) {
                try {
                    state.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return (String) state.get(DOWN);
        }
    }

    private static void dropAll(Appliance appliance) {
        for (Link link : appliance.loggedIn()) {
            link.close();
        }
    }

    /** One chat line in a conference (a session or a queue): thinChatFormatted, then thinChatFlush. */
    private static void sendLine(Link link, ByteArray conference, String text) {
        link.send(ThinMessageType.thinChatFormatted, variableIntCodec, 1, variableIntCodec, 0, stringCodec, text + "\n",
                CONFERENCE, conference, variableIntCodec, 0);
        link.send(ThinMessageType.thinChatFlush, CONFERENCE, conference, variableIntCodec, 0, dataCodec, LoginArea.bytes(""));
    }

    private static String text(ByteArray id) {
        return new String(id.getBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
