package standin;

import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;

import app.protocol.thin.codec.Codecs.EnumType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The login (thinRepLogin, read as RepLoginWithKey, RepLogin, RepLoginRequest and
 * RepLoginAlternate write it: the credentials kind, then its fields) and the logout both ways.
 * <ul>
 * <li>user name, password, stored two-factor hash: a wrong name or password is refused with the
 * {@code refusal} message (thinRepLoginResult with the text). A user with a code gets a challenge
 * (thinRepLoginChallenge: id, prompt) unless the hash sent is the one the stand-in gave that user;
 * the app reconnects and answers (ExtendedLogin: challenge id, code); the right code logs in and
 * hands the app the hash (second field of thinRepLoginResult) to send next time.</li>
 * <li>an invite key: logs in as an invited rep, who then joins the entry's session
 * ({@link SessionArea#join}).</li>
 * <li>a SAML token (from GET /saml/mobile): logs in as the entry's user.</li>
 * <li>logout: the app's thinRepLogout is answered with an empty thinRepLogout (the app then ends the
 * connection); the command {@code logout [message]} logs the app out with a message.</li>
 * </ul>
 * Data file: user (name | password [| two-factor code]), refusal, challenge_prompt, invite (key |
 * session id), saml (token | user).
 */
public class LoginArea implements Area {
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final AtomicInteger challengeCount = new AtomicInteger();

    /** The hash the stand-in gives a two-factor user once the code was right. */
    public static String trustedHash(String user) {
        return "trusted-" + user;
    }

    @Override
    public void attach(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepLogin, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                String down = MainScreenArea.awaitUp(appliance);
                if (down != null) {
                    message.note = "refused (down)";
                    refuse(appliance, link, down);
                    return;
                }
                EnumType<ThinCredentials> kindCodec = new EnumType<>(ThinCredentials.class);
                ThinCredentials kind = (ThinCredentials) message.read(kindCodec).get(0);
                switch (kind) {
                    case thinCredentialsUserPass: {
                        List<Object> fields = message.read(kindCodec, stringCodec, secretStringCodec, stringCodec);
                        message.note = "user " + fields.get(1);
                        userPass(appliance, link, (String) fields.get(1), (String) fields.get(2), (String) fields.get(3));
                        break;
                    }
                    case thinCredentialsChallenge: {
                        List<Object> fields = message.read(kindCodec, stringCodec, stringCodec);
                        message.note = "challenge " + fields.get(1);
                        challengeAnswer(appliance, link, (String) fields.get(1), (String) fields.get(2));
                        break;
                    }
                    case thinCredentialsInviteCode: {
                        String code = (String) message.read(kindCodec, stringCodec).get(1);
                        message.note = "invite key " + code;
                        inviteKey(appliance, link, code);
                        break;
                    }
                    case thinCredentialsToken: {
                        String token = (String) message.read(kindCodec, stringCodec).get(1);
                        message.note = "SAML token";
                        DataFile.Entry entry = appliance.getData().find("saml", token);
                        if (entry == null) {
                            refuse(appliance, link, "The single sign-on token is not valid.");
                        } else {
                            accept(appliance, link, entry.field(1), "");
                        }
                        break;
                    }
                }
            }
        });
        appliance.onMessage(ThinMessageType.thinRepLogout, new Appliance.MessageHandler() {
            @Override
            public void onMessage(final Link link, Received message) {
                // the app ends the connection once it has read the answer
                message.note = "logout";
                link.send(ThinMessageType.thinRepLogout, stringCodec, "");
                link.setUser(null);
            }
        });
        appliance.onCommand("logout", "logout [message]: the appliance logs the rep out", new Appliance.CommandHandler() {
            @Override
            public String run(Appliance appliance, DataFile.Entry line) {
                List<Link> links = appliance.loggedIn();
                String text = line.field(0, "You were logged out by an administrator.");
                for (Link link : links) {
                    link.send(ThinMessageType.thinRepLogout, stringCodec, text);
                    link.setUser(null);
                }
                return links.isEmpty() ? "No rep is logged in." : "Logged out: " + text;
            }
        });
    }

    private void userPass(Appliance appliance, Link link, String user, String password, String hash) {
        DataFile.Entry entry = appliance.getData().find("user", user);
        if (entry == null || !entry.field(1).equals(password)) {
            refuse(appliance, link, appliance.getData().value("refusal", "Invalid username or password."));
            return;
        }
        String code = entry.field(2);
        if (code.isEmpty()) {
            accept(appliance, link, user, "");
        } else if (trustedHash(user).equals(hash)) {
            accept(appliance, link, user, hash);
        } else {
            String id = "challenge-" + challengeCount.incrementAndGet();
            challenges.put(id, user);
            String prompt = appliance.getData().value("challenge_prompt", "Enter the code from your authenticator app.");
            appliance.log("challenge " + id + " for " + user);
            link.send(ThinMessageType.thinRepLoginChallenge, dataCodec, bytes(id), dataCodec, bytes(prompt));
        }
    }

    private void challengeAnswer(Appliance appliance, Link link, String id, String answer) {
        String user = challenges.remove(id);
        DataFile.Entry entry = user == null ? null : appliance.getData().find("user", user);
        if (entry == null || !entry.field(2).equals(answer)) {
            refuse(appliance, link, appliance.getData().value("challenge_refusal", "The code is not valid."));
            return;
        }
        accept(appliance, link, user, trustedHash(user));
    }

    private void inviteKey(Appliance appliance, Link link, String code) {
        DataFile.Entry entry = appliance.getData().find("invite", code);
        if (entry == null) {
            refuse(appliance, link, appliance.getData().value("invite_refusal", "The invite key is not valid."));
            return;
        }
        accept(appliance, link, "invitee " + code, "");
        if (RepStateArea.sessions(appliance).containsKey(entry.field(1))) {
            SessionArea.join(appliance, link, entry.field(1));
        }
    }

    private void refuse(Appliance appliance, Link link, String text) {
        appliance.log("login refused: " + text);
        link.send(ThinMessageType.thinRepLoginResult, stringCodec, text, new ProtocolAdditionMarkerType<>(stringCodec), null);
    }

    private void accept(Appliance appliance, Link link, String user, String hash) {
        link.send(ThinMessageType.thinRepLoginResult, stringCodec, "", new ProtocolAdditionMarkerType<>(stringCodec), hash);
        appliance.loggedIn(link, user);
    }

    /** An id or text as the protocol carries it (UTF-8). */
    static ByteArray bytes(String text) {
        return new ByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    /** An id or text the app sent, as text ("" for none). */
    static String text(ByteArray bytes) {
        return bytes == null ? "" : new String(bytes.getBytes(), StandardCharsets.UTF_8);
    }
}
