package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;
import static standin.LoginArea.text;

import app.codec.tuple.Quad;
import app.codec.tuple.Triple;
import app.protocol.thin.codec.Codecs.ArrayListType;
import app.protocol.thin.codec.Codecs.Codec;
import app.protocol.thin.codec.Codecs.LinkedHashMapType;
import app.protocol.thin.codec.Codecs.Tuple3Type;
import app.protocol.thin.codec.RepShareTargetsResponse;
import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * Bringing others into a session, and taking them out:
 * <ul>
 * <li>session keys: thinRepGenerateSupportSessionKey (site, lifetime in seconds, current key) is
 * answered with thinRepSupportSessionKeyGenerated (key, the key as shown, its URL, the expiry as
 * seconds since 1970); thinRepGenerateSupportSessionKeyEmail (site, key, shown key) with
 * thinRepSupportSessionKeyEmailGenerated (subject, body). The command {@code sessionkey} sends a
 * key on the appliance's own account.</li>
 * <li>external invites: the command {@code invite} starts one for a session
 * (thinRepExternalRepInviteStart); the app then asks for the invite profiles
 * (thinRepExternalRepInviteProfilesRequest, answered with the {@code invite_profile} lines) and
 * sends the invite (thinRepExternalRepGenerateInviteKey: session, site, profile, name, comment,
 * shown key), answered with thinRepExternalRepInviteKeyGenerated (session, key, URL, email
 * subject, email body).</li>
 * <li>transfer: thinRepTransferTargetsRequest is answered with the queues (all but private ones)
 * and the {@code rep} lines; thinRepTransferSession moves the session into the queue (or away
 * to the rep) and the rep leaves it (thinRepLeftSession).</li>
 * <li>share: thinRepShareTargetsRequest is answered with the {@code rep} lines (team, name, id,
 * button label); thinRepInviteRep makes the rep a member of the session (thinRepAddMember).</li>
 * <li>remove a member: thinRepKickMember is answered with thinRepRemoveMember.</li>
 * </ul>
 * What the rep may do in a session are its values ENV_SESSION_TRANSFER, _SHARE and _KICK (env
 * lines, the {@code env} command of {@link RepStateArea}); the session's members are its member
 * lines.
 *
 * Data file: session_key_url (URL prefix), key_email (subject | body, {key} and {url} replaced),
 * invite_profile (id | label | description), invite_url (URL prefix), invite_email (subject |
 * body, {name}, {key} and {url} replaced), rep (id | name | team [| button label]).
 */
public class SessionAccessArea implements Area {
    private static final LinkedHashMapType<ByteArray, String> TARGETS = new LinkedHashMapType<>(dataCodec, stringCodec);
    private static final ArrayListType<Triple<String, String, String>> PROFILES =
            new ArrayListType<>(new Tuple3Type<>(stringCodec, stringCodec, stringCodec));

    private final AtomicInteger keyCount = new AtomicInteger();

    /** The app's own reader of the share targets lends its list codec (a layout no Codecs field covers). */
    private static class ShareTargets extends RepShareTargetsResponse {
        ShareTargets(Connection connection) {
            super(connection);
        }

        Codec<List<Quad<String, String, ByteArray, String>>> listCodec() {
            return c2;
        }
    }

    @Override
    public void attach(final Appliance appliance) {
        final DataFile data = appliance.getData();

        // ---- session keys ----
        appliance.onMessage(ThinMessageType.thinRepGenerateSupportSessionKey, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(dataCodec, variableIntCodec, stringCodec);
                String site = text((ByteArray) fields.get(0));
                int seconds = (Integer) fields.get(1);
                message.note = "site " + site + ", " + seconds + " s" + (((String) fields.get(2)).isEmpty() ? "" : ", key " + fields.get(2));
                sendKey(data, link, site, seconds);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepGenerateSupportSessionKeyEmail, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(dataCodec, stringCodec, stringCodec);
                String pretty = (String) fields.get(2);
                message.note = "site " + text((ByteArray) fields.get(0)) + ", key " + pretty;
                DataFile.Entry email = last(data, "key_email");
                String url = data.value("session_key_url", "https://support.example.com/k/") + pretty.replace(" ", "");
                String subject = email == null ? "Support session" : email.field(0, "Support session");
                String body = email == null ? "Start your support session at {url} or enter the key {key}." : email.field(1);
                link.send(ThinMessageType.thinRepSupportSessionKeyEmailGenerated, stringCodec, fill(subject, pretty, url, ""),
                        stringCodec, fill(body, pretty, url, ""));
            }
        });
        appliance.onCommand("sessionkey", "sessionkey [site id | seconds]: the appliance sends the rep a session key", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                List<Link> links = appliance.loggedIn();
                for (Link link : links) {
                    List<DataFile.Entry> sites = data.all("site");
                    sendKey(data, link, line.field(0, sites.isEmpty() ? "" : sites.get(0).field(1)), Integer.parseInt(line.field(1, "3600")));
                }
                return links.isEmpty() ? "No rep is logged in." : "Session key sent.";
            }
        });

        // ---- external invites ----
        appliance.onCommand("invite", "invite session id: an external rep invite starts for the session", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                List<Link> links = appliance.loggedIn();
                for (Link link : links) {
                    link.send(ThinMessageType.thinRepExternalRepInviteStart, atomCodec, LoginArea.bytes(line.field(0)),
                            dataCodec, LoginArea.bytes(""), dataCodec, LoginArea.bytes(""));
                }
                return links.isEmpty() ? "No rep is logged in." : "External invite started for " + line.field(0) + ".";
            }
        });
        appliance.onMessage(ThinMessageType.thinRepExternalRepInviteProfilesRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) {
                List<Triple<String, String, String>> profiles = new ArrayList<>();
                for (DataFile.Entry entry : data.all("invite_profile")) {
                    profiles.add(new Triple<>(entry.field(0), entry.field(1, entry.field(0)), entry.field(2)));
                }
                link.send(ThinMessageType.thinRepExternalRepInviteProfilesResponse, PROFILES, profiles);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepExternalRepGenerateInviteKey, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, stringCodec, stringCodec, stringCodec, stringCodec, stringCodec);
                ByteArray session = (ByteArray) fields.get(0);
                String name = (String) fields.get(3);
                message.note = "session " + session + ", site " + fields.get(1) + ", profile " + fields.get(2) + ", name " + name
                        + ", comment " + fields.get(4) + (((String) fields.get(5)).isEmpty() ? "" : ", key " + fields.get(5));
                String pretty = newKey();
                String url = data.value("invite_url", "https://support.example.com/invite/") + pretty.replace(" ", "");
                DataFile.Entry email = last(data, "invite_email");
                String subject = email == null ? "Invitation to a support session" : email.field(0, "Invitation to a support session");
                String body = email == null ? "{name}, join the session at {url} with the key {key}." : email.field(1);
                link.send(ThinMessageType.thinRepExternalRepInviteKeyGenerated, atomCodec, session, dataCodec, LoginArea.bytes(pretty),
                        dataCodec, LoginArea.bytes(url), dataCodec, LoginArea.bytes(fill(subject, pretty, url, name)),
                        dataCodec, LoginArea.bytes(fill(body, pretty, url, name)));
            }
        });

        // ---- transfer, share, remove ----
        appliance.onMessage(ThinMessageType.thinRepTransferTargetsRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                message.note = "session " + session;
                Map<ByteArray, String> queues = new LinkedHashMap<>();
                for (DataFile.Entry entry : data.all("queue")) {
                    if (!entry.field(2).equals("private")) {
                        queues.put(LoginArea.bytes(entry.field(0)), entry.field(1, entry.field(0)));
                    }
                }
                Map<ByteArray, String> reps = new LinkedHashMap<>();
                for (DataFile.Entry entry : data.all("rep")) {
                    reps.put(LoginArea.bytes(entry.field(0)), entry.field(1, entry.field(0)));
                }
                link.send(ThinMessageType.thinRepTransferTargetsResponse, atomCodec, session, TARGETS, queues, TARGETS, reps);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepTransferSession, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, dataCodec);
                ByteArray session = (ByteArray) fields.get(0);
                String target = text((ByteArray) fields.get(1));
                message.note = "session " + session + " to " + target;
                link.send(ThinMessageType.thinRepLeftSession, atomCodec, session);
                if (data.find("queue", target) != null) {
                    RepStateArea.Session known = RepStateArea.sessions(appliance).get(session.toString());
                    if (known != null) {
                        known.queue = target;
                    }
                    link.send(ThinMessageType.thinRepSessionMoved, atomCodec, session, atomCodec, LoginArea.bytes(target));
                } else {
                    // the session is the other rep's now: this rep no longer sees it
                    link.send(ThinMessageType.thinRepDeleteSession, atomCodec, session);
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinRepShareTargetsRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                message.note = "session " + session;
                List<Quad<String, String, ByteArray, String>> reps = new ArrayList<>();
                for (DataFile.Entry entry : data.all("rep")) {
                    reps.add(new Quad<>(entry.field(2), entry.field(1, entry.field(0)), LoginArea.bytes(entry.field(0)), entry.field(3, "Share")));
                }
                link.send(ThinMessageType.thinRepShareTargetsResponse, atomCodec, session, new ShareTargets(link.getConnection()).listCodec(), reps);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepInviteRep, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, dataCodec);
                ByteArray session = (ByteArray) fields.get(0);
                String rep = text((ByteArray) fields.get(1));
                message.note = "session " + session + " with " + rep;
                DataFile.Entry entry = data.find("rep", rep);
                link.send(ThinMessageType.thinRepAddMember, atomCodec, session, dataCodec, LoginArea.bytes(rep),
                        stringCodec, entry == null ? rep : entry.field(1, rep), stringCodec, "rep", stringCodec, "");
            }
        });
        appliance.onMessage(ThinMessageType.thinRepKickMember, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, dataCodec);
                ByteArray session = (ByteArray) fields.get(0);
                ByteArray member = (ByteArray) fields.get(1);
                message.note = "session " + session + ", member " + member;
                link.send(ThinMessageType.thinRepRemoveMember, atomCodec, session, dataCodec, member);
            }
        });
    }

    /** A key for the site, valid for seconds from now. */
    private void sendKey(DataFile data, Link link, String site, int seconds) {
        String pretty = newKey();
        String url = data.value("session_key_url", "https://support.example.com/k/") + pretty.replace(" ", "");
        int expiry = (int) (System.currentTimeMillis() / 1000 + seconds);
        link.send(ThinMessageType.thinRepSupportSessionKeyGenerated, stringCodec, "key-" + site + "-" + pretty.replace(" ", ""),
                stringCodec, pretty, stringCodec, url, variableIntCodec, expiry);
    }

    /** Keys as the rep reads them out: "812 345 1", "812 345 2" ... */
    private String newKey() {
        String digits = String.valueOf(8123450 + keyCount.incrementAndGet());
        return digits.substring(0, 3) + " " + digits.substring(3, 6) + " " + digits.substring(6);
    }

    private static DataFile.Entry last(DataFile data, String keyword) {
        List<DataFile.Entry> entries = data.all(keyword);
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    private static String fill(String template, String key, String url, String name) {
        return template.replace("{key}", key).replace("{url}", url).replace("{name}", name);
    }
}
