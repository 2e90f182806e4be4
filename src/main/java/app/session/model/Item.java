/*
 * Wraps one special action's values as a Conference, so it can live in lists keyed by id. The
 * conference id is built from the action id's bytes, and the display name is the label. Notice and
 * prompt are read from the values on every call, so they follow later changes to the same map.
 */
package app.session.model;

import app.conference.Conference;
import app.util.ByteArray;
import app.util.PropertyMap;

/**
 * One special action. Its values: "label", and optionally "notice" (shown instead of running it)
 * or "prompt" (asked before running it).
 */
public class Item extends Conference {
    public static final String LABEL = "label";
    public static final String NOTICE = "notice";
    public static final String PROMPT = "prompt";

    private String id;
    private PropertyMap values;

    public Item(String id, PropertyMap values) {
        // getBytes uses the platform default charset, so the ByteArray id is the action id in that
        // encoding; the string id is also kept as is for getId.
        super(new ByteArray(id.getBytes()), values.get(LABEL));
        this.id = id;
        this.values = values;
    }

    /**
     * The action id that is sent when the action is picked.
     */
    public String getId() {
        return id;
    }

    public String getLabel() {
        return getName();
    }

    public boolean hasNotice() {
        // An empty notice counts as none, exactly like a missing one; hasPrompt applies the same
        // rule.
        return getNotice() != null && getNotice().length() != 0;
    }

    public String getNotice() {
        return values.get(NOTICE);
    }

    public boolean hasPrompt() {
        return getPrompt() != null && getPrompt().length() != 0;
    }

    public String getPrompt() {
        return values.get(PROMPT);
    }

    public boolean isFolder() {
        return false;
    }
}
