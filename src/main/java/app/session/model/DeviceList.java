/*
 * Holds one group's share or transfer targets in a ConferenceRegistry; getEntries returns whatever
 * the inherited getAll gives.
 */
package app.session.model;

import app.conference.ConferenceRegistry;

import java.util.Collection;

/**
 * Share or transfer targets of one group, by id.
 */
public class DeviceList extends ConferenceRegistry<DeviceEntry> {

    public Collection<DeviceEntry> getEntries() {
        return getAll();
    }
}
