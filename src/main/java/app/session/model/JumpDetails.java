/*
 * Holds one search hit's stat fields keyed by JumpStatField and exposes typed getters over that
 * map; a missing field comes back null. Flags arrive as "1"/"0" text. Two of them become nullable
 * Booleans, so an unknown value stays distinct from false, while isStartPossible defaults to true.
 * The Conference base carries the id and the display name chosen at construction.
 */
package app.session.model;

import app.conference.Conference;
import app.thin.message.JumpStatField;
import app.util.ByteArray;

import java.util.Map;
import java.util.Set;

/**
 * One jump item found by a search, with its stats by field. The name is the item's name, or its
 * computer name when it has none.
 */
public class JumpDetails extends Conference {
    private Map<JumpStatField, String> properties;

    public JumpDetails(ByteArray id, Map<JumpStatField, String> properties) {
        // The computer name is used only when the name field is absent; an empty name is kept as
        // it is. With neither field, the name passed on is null.
        super(id, properties.get(JumpStatField.thinJumpStatName) != null
                ? properties.get(JumpStatField.thinJumpStatName)
                : properties.get(JumpStatField.thinJumpStatComputerName));
        // The map given in is stored, not copied, so later changes to it show through every
        // getter.
        this.properties = properties;
    }

    public ByteArray getJumpId() {
        return getObjectId();
    }

    /**
     * Returns null for a field the item does not have.
     */
    public String getProperty(JumpStatField field) {
        return properties.get(field);
    }

    public Set<Map.Entry<JumpStatField, String>> getEntries() {
        return properties.entrySet();
    }

    /**
     * The jump method, for example "remote_rdp", "remote_push", "shell_jump", "remote_vnc" or "web".
     */
    public String getType() {
        return getProperty(JumpStatField.thinJumpStatType);
    }

    public String getOsType() {
        return getProperty(JumpStatField.thinJumpStatOsDisplayName);
    }

    public String getUptime() {
        return getProperty(JumpStatField.thinJumpStatUptime);
    }

    /**
     * "Online Since ..." or "Offline Since ...".
     */
    public String getOnlineSince() {
        return getProperty(JumpStatField.thinJumpStatOnlineSince);
    }

    /**
     * Seconds since the epoch as decimal text; "0" means never.
     */
    public String getLastAccessed() {
        return getProperty(JumpStatField.thinJumpStatLastAccessed);
    }

    /**
     * Null when the item does not say; otherwise true for "1".
     */
    public Boolean isPasswordProtected() {
        return toBoolean(getProperty(JumpStatField.thinJumpStatPasswordProtected));
    }

    public Boolean isPromptForPassword() {
        return toBoolean(getProperty(JumpStatField.thinJumpStatPromptForPassword));
    }

    /**
     * Only an explicit "0" makes a start impossible.
     */
    public boolean isStartPossible() {
        // A missing field or any value other than "0" counts as possible: null and "1" both give
        // true.
        return !"0".equals(getProperty(JumpStatField.thinJumpStatStartPossible));
    }

    private static Boolean toBoolean(String value) {
        if (value == null) {
            return null;
        }
        // Any non-null value other than exactly "1", such as "0" or "true", gives false.
        return Boolean.valueOf("1".equals(value));
    }
}
