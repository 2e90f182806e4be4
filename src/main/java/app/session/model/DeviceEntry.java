/*
 * Represents one share or transfer target as a Conference. getDeviceId exposes its object id, and
 * isSameAs compares two targets by id through hasSameId rather than by identity.
 */
package app.session.model;

import app.conference.Conference;
import app.util.ByteArray;

/**
 * One share or transfer target.
 */
public class DeviceEntry extends Conference {

    public DeviceEntry(ByteArray id, String name) {
        super(id, name);
    }

    public ByteArray getDeviceId() {
        return getObjectId();
    }

    public boolean isSameAs(DeviceEntry other) {
        return hasSameId(other);
    }
}
