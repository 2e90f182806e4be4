package standin;

import static app.protocol.thin.codec.Codecs.booleanCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static standin.LoginArea.text;

import app.protocol.thin.codec.Codecs.EnumType;
import app.protocol.thin.codec.Codecs.HashMapType;
import app.protocol.thin.codec.Codecs.LinkedHashMapType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.thin.message.JumpStatField;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * Jump Items: the search in a Jump Group (thinRepJumpItemSearch, answered with
 * thinRepJumpItemSearchResults, or thinRepJumpItemSearchError for a text the data file names), the
 * start of a session on an item (thinRepJumpItemStartSessionRequestV0 with the note and the force
 * flag, answered with ResponseV0; RequestV1, answered with ResponseV1), after which the rep joins a
 * new session in the rep's private queue (sent, then joined as {@link SessionArea#join} does), and a rep console script (thinRepRunScript), answered with the Jump Items
 * named in its text as search results marked "brcs". Which start the app uses is the rep's
 * ENV_REP_JUMP_VERSION (0 or 1: an env line, the {@code env} command). The command {@code jump
 * hold|answer} keeps the answers to starts, or sends those kept and answers again. It serves
 * script files over HTTPS at the paths the data file gives.
 *
 * Data file: jumpitem (id | group id | name | then Field=value stats, Field a JumpStatField name
 * without its "thinJumpStat" prefix, e.g. OsDisplayName=Windows 11, Status=Online; and what the
 * stand-in does on a start: password=text, the note a V0 start must send; busy=message, a V0 start
 * without force is refused with the choice to force it, a V1 start is refused; fails=message, a
 * start is refused), jumperror (search text | message), script (HTTPS path | the script's text, one
 * line).
 */
public class JumpArea implements Area {
    /** The answers to starts, held back by {@code jump hold}. */
    private final HeldAnswers held = new HeldAnswers();

    /** One Jump Item of the data file. */
    static class Item {
        final String id;
        final String group;
        final Map<JumpStatField, String> stats = new EnumMap<>(JumpStatField.class);
        final Map<String, String> behaviour = new LinkedHashMap<>();

        Item(String id, String group) {
            this.id = id;
            this.group = group;
        }

        String name() {
            String name = stats.get(JumpStatField.thinJumpStatName);
            return name != null ? name : stats.getOrDefault(JumpStatField.thinJumpStatComputerName, id);
        }
    }

    private static final LinkedHashMapType<ByteArray, Map<JumpStatField, String>> RESULTS =
            new LinkedHashMapType<>(dataCodec, new HashMapType<>(new EnumType<>(JumpStatField.class), stringCodec));

    static List<Item> items(Appliance appliance) {
        List<Item> items = new ArrayList<>();
        for (DataFile.Entry entry : appliance.getData().all("jumpitem")) {
            Item item = new Item(entry.field(0), entry.field(1));
            if (!entry.field(2).isEmpty()) {
                item.stats.put(JumpStatField.thinJumpStatName, entry.field(2));
            }
            for (String field : entry.fields.subList(Math.min(3, entry.fields.size()), entry.fields.size())) {
                int equals = field.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String key = field.substring(0, equals).trim();
                String value = field.substring(equals + 1).trim();
                if (Character.isLowerCase(key.charAt(0))) {
                    item.behaviour.put(key, value);
                } else {
                    item.stats.put(JumpStatField.valueOf("thinJumpStat" + key), value);
                }
            }
            items.add(item);
        }
        return items;
    }

    private static Item find(Appliance appliance, String id) {
        for (Item item : items(appliance)) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Map<ByteArray, Map<JumpStatField, String>> results(List<Item> items) {
        Map<ByteArray, Map<JumpStatField, String>> results = new LinkedHashMap<>();
        for (Item item : items) {
            results.put(LoginArea.bytes(item.id), item.stats);
        }
        return results;
    }

    @Override
    public void attach(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepJumpItemSearch, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(dataCodec, stringCodec);
                String group = text((ByteArray) fields.get(0));
                String search = (String) fields.get(1);
                message.note = "group " + (group.isEmpty() ? "(all)" : group) + ", \"" + search + "\"";
                DataFile.Entry error = appliance.getData().find("jumperror", search);
                if (error != null) {
                    link.send(ThinMessageType.thinRepJumpItemSearchError, stringCodec, error.field(1, "The search failed."));
                    return;
                }
                String lower = search.toLowerCase(Locale.ROOT);
                List<Item> found = new ArrayList<>();
                for (Item item : items(appliance)) {
                    boolean inGroup = group.isEmpty() || item.group.equals(group);
                    String computer = item.stats.getOrDefault(JumpStatField.thinJumpStatComputerName, "");
                    boolean matches = item.name().toLowerCase(Locale.ROOT).contains(lower) || computer.toLowerCase(Locale.ROOT).contains(lower);
                    if (inGroup && matches) {
                        found.add(item);
                    }
                }
                link.send(ThinMessageType.thinRepJumpItemSearchResults, RESULTS, results(found), stringCodec, "",
                        new ProtocolAdditionMarkerType<>(stringCodec), "");
            }
        });
        appliance.onMessage(ThinMessageType.thinRepJumpItemStartSessionRequestV0, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(dataCodec, secretStringCodec, booleanCodec);
                ByteArray id = (ByteArray) fields.get(0);
                String note = (String) fields.get(1);
                boolean force = (Boolean) fields.get(2);
                message.note = text(id) + (note.isEmpty() ? "" : ", with a note") + (force ? ", force" : "");
                Item item = find(appliance, text(id));
                String error = "";
                boolean choice = false;
                if (item == null) {
                    error = "The Jump Item was not found.";
                } else if (item.behaviour.containsKey("fails")) {
                    error = item.behaviour.get("fails");
                } else if (item.behaviour.containsKey("password") && !item.behaviour.get("password").equals(note)) {
                    error = "The password is not valid.";
                } else if (item.behaviour.containsKey("busy") && !force) {
                    error = item.behaviour.get("busy");
                    choice = true;
                }
                final String reply = error;
                final boolean offer = choice;
                held.answer(new Runnable() {
                    @Override
                    public void run() {
                        link.send(ThinMessageType.thinRepJumpItemStartSessionResponseV0, dataCodec, id, stringCodec, reply, booleanCodec, offer);
                        if (reply.isEmpty()) {
                            join(appliance, link, item);
                        }
                    }
                });
            }
        });
        appliance.onMessage(ThinMessageType.thinRepJumpItemStartSessionRequestV1, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray id = (ByteArray) message.read(dataCodec).get(0);
                message.note = text(id);
                Item item = find(appliance, text(id));
                String error = "";
                if (item == null) {
                    error = "The Jump Item was not found.";
                } else if (item.behaviour.containsKey("fails")) {
                    error = item.behaviour.get("fails");
                } else if (item.behaviour.containsKey("busy")) {
                    error = item.behaviour.get("busy");
                }
                final String reply = error;
                held.answer(new Runnable() {
                    @Override
                    public void run() {
                        link.send(ThinMessageType.thinRepJumpItemStartSessionResponseV1, dataCodec, id, booleanCodec, reply.isEmpty(), stringCodec, reply);
                        if (reply.isEmpty()) {
                            join(appliance, link, item);
                        }
                    }
                });
            }
        });
        appliance.onMessage(ThinMessageType.thinRepRunScript, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                String script = (String) message.read(stringCodec).get(0);
                String lower = script.toLowerCase(Locale.ROOT);
                List<Item> named = new ArrayList<>();
                for (Item item : items(appliance)) {
                    if (lower.contains(item.name().toLowerCase(Locale.ROOT)) || script.contains(item.id)) {
                        named.add(item);
                    }
                }
                message.note = script.length() + " characters, " + named.size() + " Jump Items named";
                link.send(ThinMessageType.thinRepJumpItemSearchResults, RESULTS, results(named), stringCodec, "",
                        new ProtocolAdditionMarkerType<>(stringCodec), "brcs");
            }
        });
        appliance.onCommand("jump", "jump hold|answer: the appliance keeps its answers to Jump Item starts, or sends those it kept and answers again",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        held.hold(line.field(0).equals("hold"));
                        return line.field(0).equals("hold") ? "Jump Item starts wait for their answer." : "Jump Item starts are answered.";
                    }
                });
        for (final DataFile.Entry entry : appliance.getData().all("script")) {
            appliance.onHttp(entry.field(0), new Appliance.HttpHandler() {
                @Override
                public Appliance.HttpReply handle(String method, String target, Map<String, String> headers) {
                    return new Appliance.HttpReply(200, "application/vnd.bg-rcs", entry.field(1) + "\n");
                }
            });
        }
    }

    /** The rep joins a new session on the item, in the rep's private queue. */
    private static void join(Appliance appliance, Link link, Item item) {
        String queue = "";
        for (DataFile.Entry entry : appliance.getData().all("queue")) {
            if (queue.isEmpty() || entry.field(2).equals("private")) {
                queue = entry.field(0);
            }
        }
        RepStateArea.Session session = RepStateArea.newSession(appliance, queue, item.name(), Collections.<String>emptyList());
        appliance.log("jump to " + item.id + ": session " + session.id);
        RepStateArea.sendSession(link, session);
        SessionArea.join(appliance, link, session.id);
    }
}
