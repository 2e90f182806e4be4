/*
 * Holds an id and a display name. Two entries count as the same when their ids are equal, and
 * toString gives the name, so it can be shown directly in lists.
 */
package app.conference;

import app.util.ByteArray;

/**
 * Implements conference entity.
 */
public class Conference {
    private ByteArray objectId;
    private String name;

    public Conference(ByteArray objectId, String name) {
        this.objectId = objectId;
        this.name = name;
    }

    /**
     * Calls equals on this entry's id, so a null id here or a null argument throws.
     */
    public boolean hasSameId(Conference other) {
        return getObjectId().equals(other.getObjectId());
    }

    public String getName() {
        return name;
    }

    public ByteArray getObjectId() {
        return objectId;
    }

    @Override
    public String toString() {
        return name;
    }
}
