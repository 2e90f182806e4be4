package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The stand-in's data file (stubs/appliance.txt): one entry per line, a keyword, then its fields
 * separated by '|' (each trimmed). Blank lines and lines starting with '#' are skipped. Example:
 * <pre>
 * company Example Support
 * user    alice | secret
 * queue   q-general | General Queue | general
 * </pre>
 * Each area reads the keywords it knows; the loader knows none of them.
 */
public class DataFile {
    /** One line: its keyword and fields. */
    public static class Entry {
        public final String keyword;
        public final List<String> fields;
        public final int line;

        Entry(String keyword, List<String> fields, int line) {
            this.keyword = keyword;
            this.fields = fields;
            this.line = line;
        }

        /** Field i, or the default when the line has fewer fields (or the field is empty). */
        public String field(int i, String defaultValue) {
            return i < fields.size() && fields.get(i).length() > 0 ? fields.get(i) : defaultValue;
        }

        public String field(int i) {
            return field(i, "");
        }

        @Override
        public String toString() {
            return keyword + " " + String.join(" | ", fields);
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final String source;

    public DataFile(String source, List<String> lines) {
        this.source = source;
        for (int i = 0; i < lines.size(); i++) {
            Entry entry = parse(lines.get(i), i + 1);
            if (entry != null) {
                entries.add(entry);
            }
        }
    }

    public static DataFile load(Path path) throws IOException {
        return new DataFile(path.toString(), Files.readAllLines(path, StandardCharsets.UTF_8));
    }

    /** A data file from lines given in code (tests). */
    public static DataFile of(String... lines) {
        return new DataFile("(lines)", Arrays.asList(lines));
    }

    /** Parses one line the way the data file is read (also used for commands). */
    public static Entry parse(String text, int line) {
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return null;
        }
        int space = indexOfSpace(trimmed);
        String keyword = space < 0 ? trimmed : trimmed.substring(0, space);
        String rest = space < 0 ? "" : trimmed.substring(space).trim();
        List<String> fields = new ArrayList<>();
        if (!rest.isEmpty()) {
            for (String field : rest.split("\\|", -1)) {
                fields.add(field.trim());
            }
        }
        return new Entry(keyword, Collections.unmodifiableList(fields), line);
    }

    private static int indexOfSpace(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Every entry with this keyword, in file order. */
    public List<Entry> all(String keyword) {
        List<Entry> found = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.keyword.equals(keyword)) {
                found.add(entry);
            }
        }
        return found;
    }

    /** The first field of the last entry with this keyword, or the default. */
    public String value(String keyword, String defaultValue) {
        List<Entry> found = all(keyword);
        return found.isEmpty() ? defaultValue : found.get(found.size() - 1).field(0, defaultValue);
    }

    /** The first entry with this keyword whose first field is key, or null. */
    public Entry find(String keyword, String key) {
        for (Entry entry : all(keyword)) {
            if (entry.field(0).equals(key)) {
                return entry;
            }
        }
        return null;
    }

    public String getSource() {
        return source;
    }
}
