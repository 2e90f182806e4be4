package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;

import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * What the main screen asks of the appliance: declining a session (thinRepDeclineSession) takes it
 * off the rep's list (thinRepDeleteSession). (Taking one joins the rep to it, {@link
 * SessionArea}; a team chat line the rep writes is echoed there too; the rep's switches are
 * confirmed by {@link RepStateArea}.) Commands: {@code teamchat} (a queue member writes a line in
 * the team chat), {@code down [message]} (the appliance goes out of service: every connection
 * drops and each login is refused with the message, so the app's reconnect fails), {@code hold}
 * (the appliance is slow to come back: every connection drops and each login waits for its
 * answer) and {@code up} (logins are taken again, the held ones answered).
 */
public class MainScreenArea implements Area {
    /** In the state while the appliance is down: the message logins are refused with. */
    private static final String DOWN = "down";
    /** In the state while the appliance holds the logins. */
    private static final String HELD = "held";

    @Override
    public void attach(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepDeclineSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                message.note = "decline " + session;
                link.send(ThinMessageType.thinRepDeleteSession, atomCodec, session);
            }
        });
        appliance.onCommand("teamchat", "teamchat queue id | member name | text: a member writes a line in the queue's team chat",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        String text = line.field(1, "Member") + ": " + line.field(2);
                        List<Link> links = appliance.loggedIn();
                        for (Link link : links) {
                            SessionArea.chatLine(link, line.field(0), text + "\n", 1, 0);
                        }
                        return links.isEmpty() ? "No rep is logged in." : "Team chat in " + line.field(0) + ": " + text;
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
}
