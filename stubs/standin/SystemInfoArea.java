package standin;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static standin.LoginArea.text;

import app.codec.io.CompressedOutputStream;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * System information: the customer's computer is the stand-in's own machine. A request
 * (thinRepSystemInfoRequest: the session) is answered with the categories, each announced
 * (thinRepSystemInfoCategoryAdded: session, parent category, own key, name, type; top-level
 * categories have the empty parent) and, for those below the top level, its rows
 * (thinRepSystemInfoCategoryData: session, key, row count, column count, the cells row by row),
 * then thinRepSystemInfoCategoryFlush ends the batch. The facts are read when asked: Operating
 * System (Overview, a list; Summary, a text), Java (Runtime, a list; System Properties, a table),
 * Environment (Variables, a table) and Disks (Drives, a table of File.listRoots()). A refresh
 * (thinRepSystemInfoRefresh: session, key) is answered with that category's rows, read again.
 * The command {@code sysinfo refuse|answer} makes the appliance refuse the requests
 * (thinRepSystemInfoRefused: the session) or answer them again.
 *
 * Any session's customer's computer answers; the session screen offers the tab for a session with
 * {@code env ENV_CAP_SYSINFO | 1 | session id} and a customer (its sdcust member line).
 */
public class SystemInfoArea implements Area {
    private static final String REFUSING = "sysinfo.refusing";

    /** One category: its parent (empty at the top level), key, name and type. */
    private static class Category {
        final String parent;
        final String key;
        final String name;
        final String type;

        Category(String parent, String key, String name, String type) {
            this.parent = parent;
            this.key = key;
            this.name = name;
            this.type = type;
        }
    }

    private static final List<Category> CATEGORIES = Arrays.asList(
            new Category("", "os", "Operating System", "list"),
            new Category("os", "os.overview", "Overview", "list"),
            new Category("os", "os.summary", "Summary", "text"),
            new Category("", "java", "Java", "list"),
            new Category("java", "java.runtime", "Runtime", "list"),
            new Category("java", "java.properties", "System Properties", "table"),
            new Category("", "env", "Environment", "list"),
            new Category("env", "env.variables", "Variables", "table"),
            new Category("", "disks", "Disks", "list"),
            new Category("disks", "disks.drives", "Drives", "table"));

    @Override
    public void attach(final Appliance appliance) {
        appliance.onMessage(ThinMessageType.thinRepSystemInfoRequest, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                ByteArray session = (ByteArray) message.read(atomCodec).get(0);
                if (appliance.getState().containsKey(REFUSING)) {
                    message.note = text(session) + ", refused";
                    link.send(ThinMessageType.thinRepSystemInfoRefused, atomCodec, session);
                    return;
                }
                message.note = text(session);
                for (Category category : CATEGORIES) {
                    link.send(ThinMessageType.thinRepSystemInfoCategoryAdded, atomCodec, session, dataCodec, LoginArea.bytes(category.parent),
                            dataCodec, LoginArea.bytes(category.key), stringCodec, category.name, stringCodec, category.type);
                    if (!category.parent.isEmpty()) {
                        sendData(link, session, category.key);
                    }
                }
                link.send(ThinMessageType.thinRepSystemInfoCategoryFlush, atomCodec, session);
            }
        });
        appliance.onMessage(ThinMessageType.thinRepSystemInfoRefresh, new Appliance.MessageHandler() {
            @Override
            public void onMessage(Link link, Received message) throws IOException {
                List<Object> fields = message.read(atomCodec, dataCodec);
                ByteArray session = (ByteArray) fields.get(0);
                String key = text((ByteArray) fields.get(1));
                message.note = text(session) + ", " + key;
                sendData(link, session, key);
            }
        });
        appliance.onCommand("sysinfo", "sysinfo refuse|answer: the appliance refuses the system information requests, or answers them",
                new Appliance.CommandHandler() {
                    @Override
                    public String run(Appliance appliance, DataFile.Entry line) {
                        if (line.field(0).equals("refuse")) {
                            appliance.getState().put(REFUSING, Boolean.TRUE);
                            return "System information requests are refused.";
                        }
                        appliance.getState().remove(REFUSING);
                        return "System information requests are answered.";
                    }
                });
    }

    /** The category's rows as thinRepSystemInfoCategoryData (nothing for an unknown key). */
    private static void sendData(Link link, ByteArray session, String key) throws IOException {
        List<List<String>> rows = rows(key);
        if (rows == null) {
            return;
        }
        int columns = rows.isEmpty() ? 0 : rows.get(0).size();
        CompressedOutputStream out = new CompressedOutputStream();
        atomCodec.encode(out, session, link.getConnection());
        dataCodec.encode(out, LoginArea.bytes(key), link.getConnection());
        out.writeVarInt(rows.size());
        out.writeVarInt(columns);
        for (List<String> row : rows) {
            for (String cell : row) {
                out.writeString(cell);
            }
        }
        link.sendPayload(ThinMessageType.thinRepSystemInfoCategoryData, out.toByteArray(), null);
    }

    /** The facts of this machine for the category, read now. */
    static List<List<String>> rows(String key) {
        Runtime runtime = Runtime.getRuntime();
        List<List<String>> rows = new ArrayList<>();
        switch (key) {
            case "os.overview":
                rows.add(row("Name", System.getProperty("os.name")));
                rows.add(row("Version", System.getProperty("os.version")));
                rows.add(row("Architecture", System.getProperty("os.arch")));
                rows.add(row("Processors", String.valueOf(runtime.availableProcessors())));
                rows.add(row("User", System.getProperty("user.name")));
                rows.add(row("Local time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"))));
                return rows;
            case "os.summary":
                rows.add(row(System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")\n"
                        + runtime.availableProcessors() + " processors, user " + System.getProperty("user.name") + "\n"
                        + "Java " + System.getProperty("java.version") + " in " + System.getProperty("user.dir")));
                return rows;
            case "java.runtime":
                rows.add(row("Version", System.getProperty("java.version")));
                rows.add(row("Vendor", System.getProperty("java.vendor")));
                rows.add(row("Virtual machine", System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version")));
                rows.add(row("Home", System.getProperty("java.home")));
                rows.add(row("Uptime", ManagementFactory.getRuntimeMXBean().getUptime() + " ms"));
                rows.add(row("Free memory", megabytes(runtime.freeMemory())));
                rows.add(row("Total memory", megabytes(runtime.totalMemory())));
                rows.add(row("Maximum memory", megabytes(runtime.maxMemory())));
                return rows;
            case "java.properties": {
                rows.add(row("Name", "Value"));
                Properties properties = System.getProperties();
                for (String name : new TreeSet<>(properties.stringPropertyNames())) {
                    rows.add(row(name, properties.getProperty(name, "")));
                }
                return rows;
            }
            case "env.variables":
                rows.add(row("Name", "Value"));
                for (Map.Entry<String, String> variable : new TreeMap<>(System.getenv()).entrySet()) {
                    rows.add(row(variable.getKey(), variable.getValue()));
                }
                return rows;
            case "disks.drives":
                rows.add(row("Root", "Total", "Free", "Usable"));
                for (File root : File.listRoots()) {
                    rows.add(row(root.getPath(), megabytes(root.getTotalSpace()), megabytes(root.getFreeSpace()), megabytes(root.getUsableSpace())));
                }
                return rows;
            default:
                return null;
        }
    }

    private static List<String> row(String... cells) {
        List<String> row = new ArrayList<>();
        for (String cell : cells) {
            row.add(cell == null ? "" : cell);
        }
        return row;
    }

    private static String megabytes(long bytes) {
        return String.format(Locale.ROOT, "%,d MB", bytes / (1024 * 1024));
    }
}
