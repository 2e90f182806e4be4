/*
 * Represents one public site as a Conference; getId only exposes the inherited object id passed in
 * as the site id.
 */
package app.session.model;

import app.conference.Conference;
import app.util.ByteArray;

/**
 * One public site.
 */
public class ComputerEntry extends Conference {

    public ComputerEntry(ByteArray id, String name) {
        super(id, name);
    }

    public ByteArray getId() {
        return getObjectId();
    }
}
