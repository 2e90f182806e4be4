/*
 * Holds the visible queues in a ConferenceRegistry. getEntry and find are both plain lookups by id
 * through getById.
 */
package app.session.model;

import app.conference.ConferenceRegistry;
import app.util.ByteArray;
import app.util.events.ChangeNotifier;

/**
 * The queues the rep can see, by id.
 */
public class QueueList extends ConferenceRegistry<QueueEntry> {
    /**
     * The same notifier object as the inherited changedEvent, so subscribing here is the same as
     * subscribing there.
     */
    public ChangeNotifier changed = changedEvent;

    public void addQueue(QueueEntry queue) {
        add(queue);
    }

    public QueueEntry getEntry(ByteArray id) {
        return getById(id);
    }

    public QueueEntry find(ByteArray id) {
        return getById(id);
    }
}
