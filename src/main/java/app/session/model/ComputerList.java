/*
 * Holds the public sites in a ConferenceRegistry keyed by id. loadComputers rebuilds it from a
 * name-to-id map, and getEntries returns whatever getAll gives.
 */
package app.session.model;

import app.conference.ConferenceRegistry;
import app.util.ByteArray;

import java.util.Collection;
import java.util.Map;

/**
 * The public sites, by id.
 */
public class ComputerList extends ConferenceRegistry<ComputerEntry> {

    /**
     * Replaces the list with the given name-to-id map.
     */
    public void loadComputers(Map<String, ByteArray> computers) {
        // Clearing first makes the load a full replacement, and an empty map leaves no entries.
        clear();
        for (Map.Entry<String, ByteArray> computer : computers.entrySet()) {
            // The map key is the name and the value is the id, so they are swapped into the
            // constructor's (id, name) order.
            add(new ComputerEntry(computer.getValue(), computer.getKey()));
        }
    }

    public Collection<ComputerEntry> getEntries() {
        return getAll();
    }
}
