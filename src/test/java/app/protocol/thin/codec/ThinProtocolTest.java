/*
 * Sends values through a range of codecs and message classes over one real loopback connection and
 * checks what the server side decodes. Each step registers a reader for a message type on the
 * server hub and writes the same codec list from a sender on the client. The values the reader's
 * subscriber collects in got are then compared, with the main looper idled until the count is
 * reached. The message type only routes each payload to its reader; the layout comes from the
 * codec lists both sides share. A second test stores environment values per session id through
 * EnvironmentManager.
 */
package app.protocol.thin.codec;

import static app.protocol.thin.codec.Codecs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.codec.tuple.Pair;
import app.codec.tuple.Triple;
import app.thin.frames.ReplyFrame;
import app.thin.message.EnvKey;
import app.thin.message.EnvironmentManager;
import app.thin.message.JumpStatField;
import app.thin.message.MessageHub;
import app.thin.message.MessageReader;
import app.thin.message.MessageWriter;
import app.thin.message.ThinCredentials;
import app.thin.message.ThinMessageType;
import app.thin.message.WriterSink;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.events.Lifecycle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A client hub writes through MessageWriter on one end of a loopback socket; MessageReader on the
 * other end feeds a server hub, which hands each message to the reader registered for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class ThinProtocolTest {
    private final Lifecycle lifecycle = new Lifecycle();
    private final MessageHub client = new MessageHub();
    private final MessageHub server = new MessageHub();
    private final List<Object> got = new ArrayList<>();
    private Socket clientSocket;
    private Socket serverSocket;
    private MessageWriter writer;
    private MessageReader reader;

    /**
     * Connects a loopback pair on a free port and wires only client to server, so these tests
     * check decoding on the server side alone.
     */
    @Before
    public void connect() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            clientSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            serverSocket = listener.accept();
        }
        writer = new MessageWriter(new DataOutputStream(clientSocket.getOutputStream()));
        reader = new MessageReader(new DataInputStream(serverSocket.getInputStream()));
        client.writerSignal.subscribe(lifecycle, new WriterSink(writer));
        reader.messageQueue.subscribe(lifecycle, server::dispatch);
        reader.start();
        writer.start();
    }

    /**
     * Stops both threads, then closes both ends, which makes any socket call still blocked on them
     * throw.
     */
    @After
    public void close() throws Exception {
        reader.setStopped(true);
        writer.setStopped(true);
        clientSocket.close();
        serverSocket.close();
    }

    /** Runs the main looper until count values have arrived. */
    private void await(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms; stops early once count values have arrived, and fails on
        // too few or on extras already present.
        for (int i = 0; i < 500 && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, got.size());
    }

    /**
     * Default-charset bytes wrapped in ByteArray; the assertions compare such values by content.
     */
    private static ByteArray bytes(String text) {
        return new ByteArray(text.getBytes());
    }

    /**
     * Four batches run in order with got cleared between them, and each batch must land completely
     * before the next is sent.
     */
    @Test
    public void eachFieldCodecReachesTheReaderOfItsType() throws Exception {
        // atom, data, string, secret, boolean, vint (negative)
        SextFieldMessage<ByteArray, ByteArray, String, String, Boolean, Integer> scalars = new SextFieldMessage<>(server.getConnection(),
                ThinMessageType.thinRepSessionAssignmentAlertRequest, atomCodec, dataCodec, stringCodec, secretStringCodec, booleanCodec, variableIntCodec);
        scalars.subscribe(lifecycle, (a, b, c, d, e, f) -> got.addAll(Arrays.asList(a, b, c, d, e, f)));
        // Registered after subscribing and before anything is sent for its type.
        server.register(scalars);
        // -5 checks that variableIntCodec carries negatives, the data bytes include 0 and -1, and
        // "héllo" has a non-ASCII character; the trailing 0 and null follow the six values in
        // every write here.
        new SextCodecSender<>(client.getConnection(), ThinMessageType.thinRepSessionAssignmentAlertRequest,
                atomCodec, dataCodec, stringCodec, secretStringCodec, booleanCodec, variableIntCodec)
                .write(bytes("session"), new ByteArray(new byte[] {0, -1, 7}), "héllo", "secret", true, -5, 0, null);
        await(6);
        assertEquals(Arrays.asList(bytes("session"), new ByteArray(new byte[] {0, -1, 7}), "héllo", "secret", true, -5), got);

        // u8, u32, marker present and absent, list, ordered map
        got.clear();
        // Insertion order "1 hour" then "1 day" is what line-up check below expects back.
        Map<String, Integer> ttls = new LinkedHashMap<>();
        ttls.put("1 hour", 3600);
        ttls.put("1 day", 86400);
        SextFieldMessage<Integer, Integer, String, ByteArray, List<ByteArray>, Map<String, Integer>> containers = new SextFieldMessage<>(server.getConnection(),
                ThinMessageType.thinPromptingShowPrompt, u8Codec, u32Codec, new ProtocolAdditionMarkerType<>(stringCodec),
                new ProtocolAdditionMarkerType<>(atomCodec), new ArrayListType<>(dataCodec), new LinkedHashMapType<>(stringCodec, variableIntCodec));
        containers.subscribe(lifecycle, (a, b, c, d, e, f) -> got.addAll(Arrays.asList(a, b, c, d, e, f)));
        server.register(containers);
        // 200 is above a signed byte and 70000 above 16 bits, testing the u8 and u32 ranges; the
        // second marker holds null and arrives as null.
        new SextCodecSender<>(client.getConnection(), ThinMessageType.thinPromptingShowPrompt, u8Codec, u32Codec,
                new ProtocolAdditionMarkerType<>(stringCodec), new ProtocolAdditionMarkerType<>(atomCodec),
                new ArrayListType<>(dataCodec), new LinkedHashMapType<>(stringCodec, variableIntCodec))
                .write(200, 70000, "added", null, Arrays.asList(bytes("a"), bytes("bc")), ttls, 0, null);
        await(6);
        assertEquals(Arrays.asList(200, 70000, "added", null, Arrays.asList(bytes("a"), bytes("bc")), ttls), got);
        // Map equality ignores order, so key order is compared separately to prove
        // LinkedHashMapType keeps insertion order.
        assertEquals(new ArrayList<>(ttls.keySet()), new ArrayList<>(((Map<?, ?>) got.get(5)).keySet()));

        // enum-keyed map, pair, triple, input parameters
        got.clear();
        // A HashMap with enum keys; it is compared with equals only, since its iteration order is
        // not fixed.
        Map<JumpStatField, String> stats = new HashMap<>();
        stats.put(JumpStatField.thinJumpStatName, "pc-1");
        stats.put(JumpStatField.thinJumpStatVerifyCertificate, "yes");
        QuadFieldMessage<Map<JumpStatField, String>, Pair<Integer, Integer>, Triple<String, String, String>, InputTypeParameters<Integer>> composites = new QuadFieldMessage<>(server.getConnection(),
                ThinMessageType.thinPromptingGetTime, new HashMapType<>(new EnumType<>(JumpStatField.class), stringCodec),
                new Tuple2Type<>(variableIntCodec, variableIntCodec), new Tuple3Type<>(stringCodec, stringCodec, stringCodec),
                new InputTypeParametersType<>(variableIntCodec));
        composites.subscribe(lifecycle, (a, b, c, d) -> got.addAll(Arrays.asList(a, b, c, d)));
        server.register(composites);
        // A negative min checks that the parameters codec carries signed limits as well as the
        // default.
        InputTypeParameters<Integer> limits = new InputTypeParameters<>();
        limits.defaultValue.set(15);
        limits.min = -10;
        limits.max = 60;
        new QuadCodecSender<>(client.getConnection(), ThinMessageType.thinPromptingGetTime,
                new HashMapType<>(new EnumType<>(JumpStatField.class), stringCodec), new Tuple2Type<>(variableIntCodec, variableIntCodec),
                new Tuple3Type<>(stringCodec, stringCodec, stringCodec), new InputTypeParametersType<>(variableIntCodec))
                .write(stats, new Pair<>(3, 4), new Triple<>("x", "y", "z"), limits, 0, null);
        // Pair, Triple and InputTypeParameters are compared field by field through their getters
        // and fields.
        await(4);
        assertEquals(stats, got.get(0));
        Pair<?, ?> pair = (Pair<?, ?>) got.get(1);
        assertEquals(Arrays.asList(3, 4), Arrays.asList(pair.getFirst(), pair.getSecond()));
        Triple<?, ?, ?> triple = (Triple<?, ?, ?>) got.get(2);
        assertEquals(Arrays.asList("x", "y", "z"), Arrays.asList(triple.getFirst(), triple.getSecond(), triple.getThird()));
        InputTypeParameters<?> parameters = (InputTypeParameters<?>) got.get(3);
        assertEquals(Arrays.asList(15, -10, 60), Arrays.asList(parameters.defaultValue.get(), parameters.min, parameters.max));

        // the app's own classes: login (enum, string), terminal size (atom, atom, u32, u32), pointer image (reply frame)
        got.clear();
        // The app's own message classes are registered beside a plain DualFieldMessage for login.
        DualFieldMessage<ThinCredentials, String> login = new DualFieldMessage<>(server.getConnection(),
                ThinMessageType.thinRepLogin, new EnumType<>(ThinCredentials.class), stringCodec);
        login.subscribe(lifecycle, (a, b) -> got.addAll(Arrays.asList(a, b)));
        server.register(login);
        ShellTerminalSizeSync size = new ShellTerminalSizeSync(server.getConnection());
        size.subscribe(lifecycle, (a, b, c, d) -> got.addAll(Arrays.asList(a, b, c, d)));
        server.register(size);
        ScreenPointerImageChangedRequest pointer = new ScreenPointerImageChangedRequest(server.getConnection());
        pointer.pointerImageCache.subscribe(lifecycle, (a, b, c, d) -> got.addAll(Arrays.asList(a, b, c, d)));
        server.register(pointer);
        // Three messages go out in this order on one stream, so got holds login values at 0 and 1,
        // terminal size at 2 to 5, and pointer values at 6 to 9.
        new RepLoginRequest(client.getConnection()).write(ThinCredentials.thinCredentialsUserPass, "rep", 0, null);
        new ShellSetTerminalSize(client.getConnection()).write(bytes("s"), bytes("sh"), 80, 24, 0, null);
        // A 2 × 1 frame with two pixel ints; only its size and pixel array are compared after the
        // trip.
        ReplyFrame image = new ReplyFrame(2, 1, new int[] {0xff102030, 0x00ffffff});
        new QuadCodecSender<>(client.getConnection(), ThinMessageType.thinScreenPointerImageChanged, atomCodec, atomCodec,
                new Tuple2Type<>(variableIntCodec, variableIntCodec), replyFrameCodec)
                .write(bytes("s"), bytes("cursor"), new Pair<>(1, 1), image, 0, null);
        await(10);
        assertEquals(Arrays.asList(ThinCredentials.thinCredentialsUserPass, "rep", bytes("s"), bytes("sh"), 80, 24, bytes("s"), bytes("cursor")),
                got.subList(0, 8));
        // got.get(8) is the Pair(1, 1) and is not checked; the frame at index 9 is compared by
        // width, height and pixels.
        ReplyFrame frame = (ReplyFrame) got.get(9);
        assertEquals(Arrays.asList(2, 1), Arrays.asList(frame.getWidth(), frame.getHeight()));
        assertArrayEquals(image.getPixels(), frame.getPixels());
    }

    /**
     * Shows that the receiving manager stores values per id, that a held value goes out with the
     * next send for that id, and that reset clears them.
     */
    @Test
    public void environmentValueSentForASessionIsReadUnderThatId() throws Exception {
        EnvironmentManager sender = new EnvironmentManager(client);
        EnvironmentManager receiver = new EnvironmentManager(server);
        // Only the receiver is attached to its hub; the sender is built on client without being
        // attached.
        server.attach(receiver);
        receiver.changeNotifier.subscribe(lifecycle, (keys, id) -> got.addAll(Arrays.asList(keys, id)));
        ByteArray session = bytes("session-1");

        // a held value goes with the next send for the same id
        sender.setValue(EnvKey.ENV_NSTV_VIEWPORT_WIDTH, "800", session, false);
        sender.sendValue(EnvKey.ENV_NSTV_VIEWPORT_HEIGHT, "600", session);
        sender.sendValue(EnvKey.ENV_REP_IDLESINCE, "0");
        // Two notifications of two values each: both viewport keys together under session, then
        // the idle key under EMPTY_WRAPPED, the id used when none is given.
        await(4);
        assertEquals(Arrays.asList(EnumSet.of(EnvKey.ENV_NSTV_VIEWPORT_WIDTH, EnvKey.ENV_NSTV_VIEWPORT_HEIGHT), session,
                EnumSet.of(EnvKey.ENV_REP_IDLESINCE), EmptyConstants.EMPTY_WRAPPED), got);
        assertEquals("800", receiver.getValue(EnvKey.ENV_NSTV_VIEWPORT_WIDTH, "", session));
        assertEquals("600", receiver.getValue(EnvKey.ENV_NSTV_VIEWPORT_HEIGHT, "", session));
        // The height exists only under session, so asking under EMPTY_WRAPPED returns the given
        // default.
        assertEquals("none", receiver.getValue(EnvKey.ENV_NSTV_VIEWPORT_HEIGHT, "none", EmptyConstants.EMPTY_WRAPPED));
        assertEquals("0", receiver.getValue(EnvKey.ENV_REP_IDLESINCE, "", EmptyConstants.EMPTY_WRAPPED));
        // The sender does not give back the width it held and sent; it returns the default
        // instead.
        assertEquals("none", sender.getValue(EnvKey.ENV_NSTV_VIEWPORT_WIDTH, "none", session));

        // reset empties the receiver, so the width under session falls back to the default "".
        receiver.reset();
        assertEquals("", receiver.getValue(EnvKey.ENV_NSTV_VIEWPORT_WIDTH, "", session));
    }
}
