/*
 * Holds jump groups in a ConferenceRegistry. insertJump creates the default entry under
 * EmptyConstants.EMPTY_WRAPPED, the same id getDefaultJump looks up, and refresh removes every
 * group that isDefault does not accept, ready for a new list.
 */
package app.session.model;

import app.conference.ConferenceRegistry;
import app.util.EmptyConstants;

import java.util.ArrayList;

/**
 * Jump groups by id; the default entry has the empty id.
 */
public class JumpList extends ConferenceRegistry<Jump> {

    public void addJump(Jump jump) {
        add(jump);
    }

    /**
     * Returns null while no default entry was inserted.
     */
    public Jump getDefaultJump() {
        return getById(EmptyConstants.EMPTY_WRAPPED);
    }

    public void insertJump(String name) {
        // The default entry is created under the id that getDefaultJump later looks up.
        add(new Jump(EmptyConstants.EMPTY_WRAPPED, name));
    }

    /**
     * Drops every group except the default entry, so a new list can be received.
     */
    public void refresh() {
        // Iterates over a copy of getAll, so removeById does not change the collection being
        // looped over.
        for (Jump jump : new ArrayList<Jump>(getAll())) {
            if (!jump.isDefault()) {
                removeById(jump.getObjectId());
            }
        }
    }
}
