/*
 * Exercises the client request classes end to end over two MessageHubs joined by a real loopback
 * TCP pair, so every send is encoded, written, read back and dispatched for real. Outbound checks
 * register catch-all handlers on the peer that only queue raw messages. They then decode each
 * payload with an explicit codec list and demand that no bytes remain, which pins down both the
 * field order and the codec of each field. Inbound checks have the peer encode codec and value
 * pairs by hand and let the app-side objects decode them. What their subscribers receive is
 * collected in got, and the main looper is pumped until the expected count arrives. JUnit builds a
 * new instance for each test, so no hub, socket or thread carries over between tests.
 */
package app.client.rpc;

import static app.protocol.thin.codec.Codecs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.codec.io.CompressedInputStream;
import app.codec.io.CompressedOutputStream;
import app.codec.tuple.Pair;
import app.codec.tuple.Quad;
import app.protocol.thin.codec.RequestHandler;
import app.thin.message.ThinMessage;
import app.thin.message.MessageHub;
import app.thin.message.MessageReader;
import app.thin.message.MessageWriter;
import app.thin.message.PointerButton;
import app.thin.message.QueueFlag;
import app.thin.message.QueueType;
import app.thin.message.ScreenFormat;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;
import app.thin.message.WriterSink;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.holder.ValueHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rpc classes as RepBackend builds them, on a hub wired to a peer over a loopback socket (a
 * MessageWriter and a MessageReader each way): what the send methods write reaches the peer with
 * the arguments given, and what the peer sends reaches the fields the app subscribes to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RpcRequestsTest {
    /**
     * Owner of every subscription made here, both the wiring in wire and the test's own
     * subscribers.
     */
    private final Lifecycle lifecycle = new Lifecycle();
    /**
     * App-side hub the rpc objects under test are built on; inbound checks wait through await,
     * which idles the main looper between polls.
     */
    private final MessageHub app = new MessageHub();
    /**
     * Runnable::run executes each task it is handed at once on the calling thread, so peerGets
     * waits on atPeer with a plain timeout instead of idling the looper.
     */
    private final MessageHub peer = new MessageHub(Runnable::run);
    /**
     * Raw messages accepted by the peer, in arrival order. A blocking queue lets handlers add from
     * the reader's thread while the test thread polls.
     */
    private final BlockingQueue<ThinMessage> atPeer = new LinkedBlockingQueue<>();
    /**
     * Values recorded by app-side subscribers; await watches its size, and each step of a test
     * compares it whole and then clears it.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * These three lists let close stop every reader and writer thread and close both socket ends
     * after each test.
     */
    private final List<Socket> sockets = new ArrayList<>();
    private final List<MessageReader> readers = new ArrayList<>();
    private final List<MessageWriter> writers = new ArrayList<>();

    /**
     * Rebuilt in connect for each test, after both directions are wired.
     */
    private AccountRequests account;
    private SessionRequests shell;
    private SubscriptionRequests screen;
    private FileRequestSender prompts;
    private RequestSender chat;

    @Before
    public void connect() throws Exception {
        Socket appSocket;
        Socket peerSocket;
        // Port 0 picks any free port and a backlog of 1 covers the single connection; the listener
        // closes after accept while both connected sockets stay open.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            appSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            peerSocket = listener.accept();
        }
        sockets.add(appSocket);
        sockets.add(peerSocket);
        // One wire per direction: app to peer carries the requests under test, and peer to app
        // carries the replies the subscribers see.
        wire(app, appSocket, peer, peerSocket);
        wire(peer, peerSocket, app, appSocket);

        // as RepBackend.initServices and ReconnectingServer.initServices build them
        chat = new RequestSender(app);
        // No reference is kept, so only what this constructor does with app remains.
        new FileRequestHandler(app);
        account = new AccountRequests(app);
        screen = new SubscriptionRequests(app, new Lifecycle());
        shell = new SessionRequests(app);
        prompts = new FileRequestSender(app);
    }

    /**
     * Called with the two ends of one connection, so bytes written to out come out of in. from's
     * writerSignal feeds the writer through WriterSink. Each message the reader parses on in goes
     * to to.dispatch. Both threads are recorded for close.
     */
    private void wire(MessageHub from, Socket out, MessageHub to, Socket in) throws Exception {
        MessageWriter writer = new MessageWriter(new DataOutputStream(out.getOutputStream()));
        MessageReader reader = new MessageReader(new DataInputStream(in.getInputStream()));
        from.writerSignal.subscribe(lifecycle, new WriterSink(writer));
        reader.messageQueue.subscribe(lifecycle, to::dispatch);
        reader.start();
        writer.start();
        readers.add(reader);
        writers.add(writer);
    }

    /**
     * Sets the stop flag on every reader and writer, then closes the sockets, which makes any
     * socket read or write still blocked on them throw.
     */
    @After
    public void close() throws Exception {
        for (MessageReader reader : readers) {
            reader.setStopped(true);
        }
        for (MessageWriter writer : writers) {
            writer.setStopped(true);
        }
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /**
     * Uses the platform default charset. The assertions compare ByteArray values built separately,
     * so they rely on ByteArray equality by content.
     */
    private static ByteArray bytes(String text) {
        return new ByteArray(text.getBytes());
    }

    /** Lets the peer take messages of these types. */
    private void peerAccepts(ThinMessageType... types) {
        for (final ThinMessageType type : types) {
            // Each handler only queues the raw message; decoding waits until peerGets is told
            // which codecs to apply.
            peer.register(new RequestHandler() {
                @Override
                public void readFrom(ThinMessage message) {
                    atPeer.add(message);
                }

                @Override
                public ThinMessageType getType() {
                    return type;
                }
            });
        }
    }

    /** The next message at the peer: its type, and its payload read with the codecs given. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Object> peerGets(ThinMessageType type, Codec... codecs) throws Exception {
        // Waits five seconds at most; null means nothing of any registered type reached the peer
        // in time.
        ThinMessage message = atPeer.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing arrived for " + type, message);
        assertEquals(type, message.getMessageType());
        CompressedInputStream in = new CompressedInputStream(message.getPayload());
        List<Object> values = new ArrayList<>();
        for (Codec codec : codecs) {
            // A fresh holder for each codec; decode fills it with the next value of the payload,
            // in the order the codecs are listed.
            ValueHolder holder = new ValueHolder();
            codec.decode(in, peer.getConnection(), holder);
            values.add(holder.get());
        }
        // An empty remainder proves the codec list covers the whole payload. For example, decoding
        // loginUserPass's message with only the kind and two strings would leave the hash bytes
        // behind and fail here.
        assertEquals("bytes left in " + type, 0, in.available());
        return values;
    }

    /** The peer sends a message: codec, value, codec, value ... */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void peerSends(ThinMessageType type, Object... codecsAndValues) {
        CompressedOutputStream out = new CompressedOutputStream();
        // codecsAndValues must alternate codec then value and have even length; an odd length
        // throws ArrayIndexOutOfBoundsException when i + 1 runs past the end.
        for (int i = 0; i < codecsAndValues.length; i += 2) {
            ((Codec) codecsAndValues[i]).encode(out, codecsAndValues[i + 1], peer.getConnection());
        }
        // The message leaves through the peer's writer and is dispatched on app, where the class
        // under test must decode it with the same codecs.
        peer.getConnection().send(new ThinMessage(type, 0, out.toByteArray(), null));
    }

    /** Runs the main looper until count values have arrived. */
    private void await(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper, and
        // the loop stops early once got holds count values.
        for (int i = 0; i < 500 && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails both when too few values came and when extras had already arrived before the loop
        // checked.
        assertEquals(count, got.size());
    }

    /**
     * Checks the four login forms and logout on the wire, then the three replies reaching their
     * subscribers.
     */
    @Test
    public void loginAndLogoutGoOutWithTheirCredentialKinds() throws Exception {
        // One EnumType instance decodes the credential kind of all four login messages.
        EnumType<ThinCredentials> kind = new EnumType<>(ThinCredentials.class);
        peerAccepts(ThinMessageType.thinRepLogin, ThinMessageType.thinRepLogout);

        // Only the second string, the password, goes through secretStringCodec; the name and the
        // hash use stringCodec.
        account.loginUserPass("rep", "pa55", "hash");
        assertEquals(Arrays.asList(ThinCredentials.thinCredentialsUserPass, "rep", "pa55", "hash"),
                peerGets(ThinMessageType.thinRepLogin, kind, stringCodec, secretStringCodec, stringCodec));
        // A challenge login carries its kind, then the challenge id and the answer, both as plain
        // strings.
        account.answerChallenge("challenge-1", "123456");
        assertEquals(Arrays.asList(ThinCredentials.thinCredentialsChallenge, "challenge-1", "123456"),
                peerGets(ThinMessageType.thinRepLogin, kind, stringCodec, stringCodec));
        account.loginWithInviteCode("invite-code");
        assertEquals(Arrays.asList(ThinCredentials.thinCredentialsInviteCode, "invite-code"),
                peerGets(ThinMessageType.thinRepLogin, kind, stringCodec));
        account.loginWithToken("sso-token");
        assertEquals(Arrays.asList(ThinCredentials.thinCredentialsToken, "sso-token"),
                peerGets(ThinMessageType.thinRepLogin, kind, stringCodec));
        // Logout carries no fields, so peerGets with no codecs checks only the type and an empty
        // payload.
        account.logout();
        assertEquals(Collections.emptyList(), peerGets(ThinMessageType.thinRepLogout));

        // the answers: result, challenge, logout
        account.loginResult.subscribe(lifecycle, (error, hash) -> got.addAll(Arrays.asList(error, hash)));
        account.loginChallenge.subscribe(lifecycle, (id, prompt) -> got.addAll(Arrays.asList(id, prompt)));
        account.loggedOut.subscribe(lifecycle, got::add);
        // The error is an empty string, and the hash follows behind a ProtocolAdditionMarkerType
        // wrapping stringCodec.
        peerSends(ThinMessageType.thinRepLoginResult, stringCodec, "", new ProtocolAdditionMarkerType<>(stringCodec), "2fa");
        peerSends(ThinMessageType.thinRepLoginChallenge, dataCodec, bytes("c1"), dataCodec, bytes("Enter the code"));
        peerSends(ThinMessageType.thinRepLogout, stringCodec, "bye");
        // Five values: error and hash from the result, id and prompt from the challenge, then the
        // logout text.
        await(5);
        assertEquals(Arrays.asList("", "2fa", bytes("c1"), bytes("Enter the code"), "bye"), got);
    }

    /**
     * Each send is followed at once by peerGets, and one socket carries every message, so the head
     * of atPeer is always the message just sent.
     */
    @Test
    public void sendMethodsWriteTheirArguments() throws Exception {
        // Every type sent below is registered before any send, so no message lands on a type the
        // peer does not take.
        peerAccepts(ThinMessageType.thinRepTakeSession, ThinMessageType.thinRepTransferSession, ThinMessageType.thinRepCallbackDeploy,
                ThinMessageType.thinRepPinSession, ThinMessageType.thinRepElevateWithCredentials, ThinMessageType.thinRepJumpGroupsRequest,
                ThinMessageType.thinRepPublicSitesRequest, ThinMessageType.thinShellStart, ThinMessageType.thinShellSetTerminalSize,
                ThinMessageType.thinScreenMouseWheel, ThinMessageType.thinScreenRequestFormat, ThinMessageType.thinScreenPointerEvent,
                ThinMessageType.thinPromptingGetTimeResponse, ThinMessageType.thinPromptingGetCredentialsResponse,
                ThinMessageType.thinChatSimple, ThinMessageType.thinChatTyping, ThinMessageType.thinChatLinkClicked);
        ByteArray session = bytes("session");

        // The session id travels as an atom here and in most messages below.
        account.acceptSession(session);
        assertEquals(Arrays.asList(session), peerGets(ThinMessageType.thinRepTakeSession, atomCodec));
        // The queue follows the atom as dataCodec, not as a second atom.
        account.transferSession(session, bytes("queue"));
        assertEquals(Arrays.asList(session, bytes("queue")), peerGets(ThinMessageType.thinRepTransferSession, atomCodec, dataCodec));
        // 3600 travels through variableIntCodec, and queue and profile go as dataCodec fields.
        account.deployCallback(session, "button", bytes("queue"), 3600, bytes("profile"));
        assertEquals(Arrays.asList(session, "button", bytes("queue"), 3600, bytes("profile")),
                peerGets(ThinMessageType.thinRepCallbackDeploy, atomCodec, stringCodec, dataCodec, variableIntCodec, dataCodec));
        // The key is an atom and the group is data; the password uses secretStringCodec and the 2
        // a varint.
        account.pinSession(bytes("key"), bytes("group"), "pw", 2);
        assertEquals(Arrays.asList(bytes("key"), bytes("group"), "pw", 2),
                peerGets(ThinMessageType.thinRepPinSession, atomCodec, dataCodec, secretStringCodec, variableIntCodec));
        // The kind is written with EnumType between the session and the name; only the password is
        // secret.
        account.sendCredentials(session, ThinCredentials.thinCredentialsUserPass, "admin", "secret");
        assertEquals(Arrays.asList(session, ThinCredentials.thinCredentialsUserPass, "admin", "secret"),
                peerGets(ThinMessageType.thinRepElevateWithCredentials, atomCodec, new EnumType<>(ThinCredentials.class), stringCodec, secretStringCodec));
        // A false flag is still written as a boolean field, whereas requestPublicSites below
        // writes no fields at all.
        account.requestJumpGroups(false);
        assertEquals(Arrays.asList(false), peerGets(ThinMessageType.thinRepJumpGroupsRequest, booleanCodec));
        account.requestPublicSites();
        assertEquals(Collections.emptyList(), peerGets(ThinMessageType.thinRepPublicSitesRequest));

        shell.startShell(session);
        assertEquals(Arrays.asList(session), peerGets(ThinMessageType.thinShellStart, atomCodec));
        // Width and height go as u32 after the two atoms, not as varints.
        shell.sendTerminalSize(session, bytes("shell"), 80, 24);
        assertEquals(Arrays.asList(session, bytes("shell"), 80, 24),
                peerGets(ThinMessageType.thinShellSetTerminalSize, atomCodec, atomCodec, u32Codec, u32Codec));

        // Argument order matches wire order here: two flags, then 240 as a varint, then the
        // session atom.
        screen.sendMouseWheel(true, false, 240, session);
        assertEquals(Arrays.asList(true, false, 240, session),
                peerGets(ThinMessageType.thinScreenMouseWheel, booleanCodec, booleanCodec, variableIntCodec, atomCodec));
        // The format enum is sent as its numeric code, so thinScreenFormat16 arrives as 16 through
        // variableIntCodec, after which comes the session.
        screen.setScreenFormat(ScreenFormat.thinScreenFormat16, session);
        assertEquals(Arrays.asList(16, session), peerGets(ThinMessageType.thinScreenRequestFormat, variableIntCodec, atomCodec));
        // Buttons go as one varint mask, so the expected value is computed with
        // PointerButton.toMask rather than written out.
        screen.sendPointer(10, 20, EnumSet.of(PointerButton.thinButtonLeft), session);
        assertEquals(Arrays.asList(10, 20, PointerButton.toMask(EnumSet.of(PointerButton.thinButtonLeft)), session),
                peerGets(ThinMessageType.thinScreenPointerEvent, variableIntCodec, variableIntCodec, variableIntCodec, atomCodec));

        // The prompt id is a string, 930 a varint, and the flag a boolean last.
        prompts.respondTime("prompt-1", 930, true);
        assertEquals(Arrays.asList("prompt-1", 930, true),
                peerGets(ThinMessageType.thinPromptingGetTimeResponse, stringCodec, variableIntCodec, booleanCodec));
        // Unlike respondTime, this response identifies the prompt with data rather than a string,
        // and the password uses secretStringCodec.
        prompts.respondCredentials(bytes("prompt-2"), 1, "pw");
        assertEquals(Arrays.asList(bytes("prompt-2"), 1, "pw"),
                peerGets(ThinMessageType.thinPromptingGetCredentialsResponse, dataCodec, variableIntCodec, secretStringCodec));

        // In all three chat messages below the session travels as an atom behind a
        // protocol-addition marker, and this one marker codec decodes each of them.
        ProtocolAdditionMarkerType<ByteArray> conference = new ProtocolAdditionMarkerType<>(atomCodec);
        // Wire order differs from argument order: the flag comes first, then the text, the session
        // and last the member list.
        chat.sendChatTo("hello", false, new ArrayList<>(Arrays.asList(bytes("member"))), session);
        assertEquals(Arrays.asList(false, "hello", session, Arrays.asList(bytes("member"))),
                peerGets(ThinMessageType.thinChatSimple, booleanCodec, stringCodec, conference, new ArrayListType<>(dataCodec)));
        // With no members given, the list is still written and arrives empty after the session.
        chat.sendTypingToAll(session);
        assertEquals(Arrays.asList(session, Collections.emptyList()),
                peerGets(ThinMessageType.thinChatTyping, conference, new ArrayListType<>(dataCodec)));
        // A link click puts the owner data before the session marker.
        chat.sendLinkClick(bytes("owner"), session);
        assertEquals(Arrays.asList(bytes("owner"), session), peerGets(ThinMessageType.thinChatLinkClicked, dataCodec, conference));
    }

    /**
     * Sends each inbound message type from the peer and checks the values that reach the app-side
     * subscriber fields, including fields that share one object.
     */
    @Test
    public void peerMessagesReachTheFieldsCallersSubscribeTo() throws Exception {
        // The same ByteArray serves as the session id in every step below.
        ByteArray session = bytes("session");
        // Each pair is one object, so subscribing, pausing or resuming through either name acts on
        // both; the popup step pauses through showMessage and resumes through starter.
        assertSame(account.showMessage, account.starter);
        assertSame(account.jumpItemSearchResults, account.jumpItemsSignal);
        assertSame(account.sessionKeyReceived, account.keyDialogSignal);

        // a popup held (as RepBackend holds it while logging in) until the main screen releases it
        account.showMessage.subscribe(lifecycle, (text, title, data) -> got.addAll(Arrays.asList(text, title)));
        // While paused, the popup message is held, so the queue message sent after it reaches its
        // subscriber first.
        account.showMessage.pause();
        // The data field is empty and is not recorded by the subscriber.
        peerSends(ThinMessageType.thinControlShowMessage, stringCodec, "Maintenance at 6", stringCodec, "Notice", dataCodec, bytes(""));
        account.queueAdded.subscribe(lifecycle, (id, name, type, flag) -> got.addAll(Arrays.asList(id, name, type, flag)));
        peerSends(ThinMessageType.thinRepAddQueue, atomCodec, bytes("q"), stringCodec, "Team", new EnumType<>(QueueType.class), QueueType.thinQueueTeam,
                new EnumType<>(QueueFlag.class), QueueFlag.thinQueueFlagNone);
        // Four values, all from the queue entry, since the popup is still held.
        await(4);
        assertEquals(Arrays.asList(bytes("q"), "Team", QueueType.thinQueueTeam, QueueFlag.thinQueueFlagNone), got);
        // Resuming through the alias releases the held popup, whose text and title land after the
        // four queue values.
        account.starter.resume();
        await(6);
        assertEquals(Arrays.asList("Maintenance at 6", "Notice"), got.subList(4, 6));

        // a session with its info and items, then the rep joins it
        got.clear();
        // LinkedHashMap keeps insertion order for the maps sent below.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("name", "Customer");
        Map<String, Pair<String, String>> items = new LinkedHashMap<>();
        items.put("os", new Pair<>("OS", "Windows"));
        // The subscriber reduces the items map to the second half of its "os" pair, here
        // "Windows".
        account.sessionAdded.subscribe(lifecycle, (id, i, it) -> got.addAll(Arrays.asList(id, i, it.get("os").getSecond())));
        account.joinedSession.subscribe(lifecycle, got::add);
        // Info is a string-to-string map; items map each key to a pair of strings sent with
        // Tuple2Type.
        peerSends(ThinMessageType.thinRepAddSession, atomCodec, session, new LinkedHashMapType<>(stringCodec, stringCodec), info,
                new LinkedHashMapType<>(stringCodec, new Tuple2Type<>(stringCodec, stringCodec)), items);
        peerSends(ThinMessageType.thinRepJoinedSession, atomCodec, session);
        // Four values: the id, the info map compared whole, the extracted item, and the joined
        // session id.
        await(4);
        assertEquals(Arrays.asList(session, info, "Windows", session), got);

        // system information: the flush reaches systemInfoScreenFlush (forwarded since construction) and the model's field
        got.clear();
        account.systemInfoCategoryFlush.subscribe(lifecycle, got::add);
        // ByteArray's string form here is its text, so the flush is recorded as "token session".
        account.systemInfoScreenFlush.subscribe(lifecycle, value -> got.add("token " + value));
        account.systemInfoCategoryReset.subscribe(lifecycle, (id, category) -> got.addAll(Arrays.asList(id, category)));
        peerSends(ThinMessageType.thinRepSystemInfoCategoryReset, atomCodec, session, dataCodec, bytes("disks"));
        peerSends(ThinMessageType.thinRepSystemInfoCategoryFlush, atomCodec, session);
        await(4);
        // The reset's two values come first. The flush then reaches systemInfoScreenFlush before
        // the subscriber added above, since that forwarding subscription to the category flush was
        // made earlier.
        assertEquals(Arrays.asList(session, bytes("disks"), "token session", session), got);

        // share targets (a list of four-field entries) and transfer targets
        got.clear();
        // Only the first candidate of the list is recorded, field by field.
        account.shareTargetsResponse.subscribe(lifecycle, (id, candidates) -> {
            Quad<String, String, ByteArray, String> first = candidates.get(0);
            got.addAll(Arrays.asList(id, first.getFirst(), first.getSecond(), first.getThird(), first.getFourth()));
        });
        // Each map is looked up with a newly built ByteArray key, so this relies on ByteArray
        // hashing and equality by content.
        account.transferTargetsResponse.subscribe(lifecycle, (id, queues, reps) -> got.addAll(Arrays.asList(queues.get(bytes("q")), reps.get(bytes("r")))));
        // The candidate list is built by hand: a varint count of 1, then one entry of string,
        // string, bytes and string.
        CompressedOutputStream candidate = new CompressedOutputStream();
        candidate.writeVarInt(1);
        candidate.writeString("Ann");
        candidate.writeString("Team");
        candidate.writeBytes("ann".getBytes());
        candidate.writeString("rep");
        // The session goes through writeBytes, then the candidate list is appended raw with write,
        // so the list carries no length of its own.
        CompressedOutputStream share = new CompressedOutputStream();
        share.writeBytes(session.getBytes());
        share.write(candidate.toByteArray());
        // Sent straight through the peer's connection with id 0, since the payload is already
        // complete and needs no codec pairs.
        peer.getConnection().send(new ThinMessage(ThinMessageType.thinRepShareTargetsResponse, 0, share.toByteArray(), null));
        Map<ByteArray, String> queues = Collections.singletonMap(bytes("q"), "Team");
        Map<ByteArray, String> reps = Collections.singletonMap(bytes("r"), "Bob");
        peerSends(ThinMessageType.thinRepTransferTargetsResponse, atomCodec, session,
                new LinkedHashMapType<>(dataCodec, stringCodec), queues, new LinkedHashMapType<>(dataCodec, stringCodec), reps);
        // Seven values: five from the share entry, then "Team" and "Bob" from the transfer maps.
        await(7);
        assertEquals(Arrays.asList(session, "Ann", "Team", bytes("ann"), "rep", "Team", "Bob"), got);

        // shell output, a screen update (its format sent as the code), a text prompt, chat
        got.clear();
        // Only the text is kept from shell output.
        shell.output.subscribe(lifecycle, (s, sh, text) -> got.add(text));
        // The subscriber keeps x, h, the format, the pixel data and the second flag out of nine
        // parameters.
        screen.update.subscribe(lifecycle, (s, x, y, w, h, format, data, b1, b2) -> got.addAll(Arrays.asList(x, h, format, data, b2)));
        prompts.textPrompt.subscribe(lifecycle, (context, title, text, timeout, multiline, masked) ->
                got.addAll(Arrays.asList(context, text.defaultValue.get(), text.max, multiline, masked)));
        chat.formatted.subscribe(lifecycle, (flags, index, text, conference, number) -> got.addAll(Arrays.asList(text, conference)));
        peerSends(ThinMessageType.thinShellOutput, atomCodec, session, atomCodec, bytes("shell"), stringCodec, "$ ls\n");
        // Values 1 to 4 fill x, y, w and h in that order; 24 is the format code and arrives as
        // thinScreenFormat24.
        peerSends(ThinMessageType.thinScreenUpdate, atomCodec, session, variableIntCodec, 1, variableIntCodec, 2, variableIntCodec, 3,
                variableIntCodec, 4, variableIntCodec, 24, dataCodec, bytes("pixels"), booleanCodec, false, booleanCodec, true);
        // Parameters with a default, min 0 and max 40; only the default and the max are recorded.
        InputTypeParameters<String> text = new InputTypeParameters<>();
        text.defaultValue.set("default");
        text.min = 0;
        text.max = 40;
        // The title and the 30 are sent but not recorded by the subscriber.
        peerSends(ThinMessageType.thinPromptingGetText, stringCodec, "ctx", stringCodec, "Title", new InputTypeParametersType<>(stringCodec), text,
                variableIntCodec, 30, booleanCodec, true, booleanCodec, false);
        peerSends(ThinMessageType.thinChatFormatted, variableIntCodec, 0, variableIntCodec, 1, stringCodec, "hi",
                new ProtocolAdditionMarkerType<>(atomCodec), session, variableIntCodec, 7);
        // Thirteen values: one from the shell, five from the screen update, five from the prompt
        // and two from the chat.
        await(13);
        assertEquals(Arrays.asList("$ ls\n", 1, 4, ScreenFormat.thinScreenFormat24, bytes("pixels"), true,
                "ctx", "default", 40, true, false, "hi", session), got);
    }
}
