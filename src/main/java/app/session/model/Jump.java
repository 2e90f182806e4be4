/*
 * Represents a jump group as a Conference keyed by its object id. isDefault recognises the default
 * group by an id of length zero.
 */
package app.session.model;

import app.conference.Conference;
import app.util.ByteArray;

/**
 * A jump group. The entry with the empty id is the default one, searching all items.
 */
public class Jump extends Conference {

    public Jump(ByteArray id, String name) {
        super(id, name);
    }

    public ByteArray getKey() {
        return getObjectId();
    }

    public boolean isDefault() {
        // The rule is an id of size zero, so any group created with such an id counts as the
        // default.
        return getObjectId().size() == 0;
    }
}
