/*
 * Keeps entries keyed by id in insertion order and announces every change through its public
 * notifiers. Each single add or remove fires its own event and then changedEvent. addAll and clear
 * go through add and removeById, so listeners get the per-item events first and then a summary
 * event. A subclass that overrides add or removeById therefore also sees every bulk change.
 */
package app.conference;

import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Registry for a conference list.
 */
public class ConferenceRegistry<T extends Conference> {
    /**
     * Re-putting an existing id replaces the value but keeps the entry's original position in the
     * iteration order.
     */
    private LinkedHashMap<ByteArray, T> conferences = new LinkedHashMap<>();

    public ValueNotifier<T> addedEvent = new ValueNotifier<>();
    public ValueNotifier<Collection<T>> conferencesChangedEvent = new ValueNotifier<>();
    public ValueNotifier<T> removedEvent = new ValueNotifier<>();
    public ChangeNotifier clearedEvent = new ChangeNotifier();
    public ChangeNotifier changedEvent = new ChangeNotifier();

    public T getById(ByteArray objectId) {
        return conferences.get(objectId);
    }

    /**
     * Scans in insertion order and returns the first match, or null if none matches; an entry with
     * a null name throws.
     */
    public T getByName(String name) {
        for (T conference : getAll()) {
            if (conference.getName().equals(name)) {
                return conference;
            }
        }
        return null;
    }

    public T remove(T conference) {
        ByteArray objectId = conference.getObjectId();
        return removeById(objectId);
    }

    /**
     * An unknown id still fires removedEvent with null and then changedEvent, and returns null.
     */
    public T removeById(ByteArray objectId) {
        T conference = conferences.remove(objectId);
        removedEvent.fire(conference);
        changedEvent.fire();
        return conference;
    }

    /**
     * Returns the entry that was replaced, or null if the id was new; addedEvent fires in both
     * cases.
     */
    public T add(T conference) {
        T conference2 = conferences.put(conference.getObjectId(), conference);
        addedEvent.fire(conference);
        changedEvent.fire();
        return conference2;
    }

    public int size() {
        return conferences.size();
    }

    /**
     * For n items, changedEvent fires n + 1 times: once per add, then once more after
     * conferencesChangedEvent.
     */
    public void addAll(Collection<T> collection) {
        for (T conference : collection) {
            add(conference);
        }
        conferencesChangedEvent.fire(collection);
        changedEvent.fire();
    }

    public void clear() {
        // The keys are copied first because removeById changes the map, and removing while
        // iterating over keySet would throw ConcurrentModificationException.
        Vector<ByteArray> keys = new Vector<>(conferences.size());
        for (ByteArray key : conferences.keySet()) {
            keys.add(key);
        }

        for (int i = 0; i < keys.size(); i++) {
            ByteArray conferenceId = keys.get(i);
            removeById(conferenceId);
        }
        clearedEvent.fire();
        changedEvent.fire();
    }

    /**
     * Returns the map's live view, so later adds and removes show through it and callers should
     * not change the registry while iterating it.
     */
    public Collection<T> getAll() {
        return conferences.values();
    }
}
