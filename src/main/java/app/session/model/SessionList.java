/*
 * Keeps every session by id plus, per queue id, a list of the sessions filed under that queue, and
 * reports changes through public notifiers. addSession, moveSession and removeById keep both maps
 * in step using the session's own queue id. Queue membership goes only through addToQueue and
 * removeFromQueue, which fire queueEntered or queueLeft and then queueSizes. changed fires last in
 * each public mutation, while connectSession and disconnectSession only signal the session itself.
 */
package app.session.model;

import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;
import app.util.events.ChangeNotifier2;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Sessions by id in insertion order, and per queue. queueEntered fires (session, queue) when a
 * session enters a queue, queueLeft when it leaves one, queueSizes (queue, count) after
 * either.
 */
public class SessionList {
    private LinkedHashMap<ByteArray, ThinSession> sessions = new LinkedHashMap<>();
    private LinkedHashMap<ByteArray, LinkedList<ThinSession>> sessionsByQueue = new LinkedHashMap<>();

    public ValueNotifier<ThinSession> added = new ValueNotifier<>();
    public ValueNotifier<ThinSession> removed = new ValueNotifier<>();
    /**
     * Fires with removed; held on its own, so a screen can hold it without holding removed.
     */
    public ValueNotifier<ThinSession> sessionEnded = new ValueNotifier<>();
    public ChangeNotifier changed = new ChangeNotifier();
    public ChangeNotifier2<ThinSession, ByteArray> queueEntered = new ChangeNotifier2<>();
    public ChangeNotifier2<ThinSession, ByteArray> queueLeft = new ChangeNotifier2<>();
    public ChangeNotifier2<ByteArray, Integer> queueSizes = new ChangeNotifier2<>();
    /**
     * itemChanged is the same object as queueSizes, so both names reach the same subscribers.
     */
    public ChangeNotifier2<ByteArray, Integer> itemChanged = queueSizes;

    /**
     * A session whose queue is already known is filed under it as well.
     */
    public void addSession(ThinSession session) {
        // An id already present keeps its map position and its session is replaced. The new
        // session is still appended to its queue list, and added fires again.
        sessions.put(session.getId(), session);
        if (session.getQueueId() != null) {
            addToQueue(session, session.getQueueId());
        }
        added.fire(session);
        changed.fire();
    }

    /**
     * Returns null for an unknown id.
     */
    public ThinSession getSession(ByteArray id) {
        return sessions.get(id);
    }

    public ThinSession findSession(ByteArray id) {
        return getSession(id);
    }

    public ThinSession find(ByteArray id) {
        return getSession(id);
    }

    /**
     * An unknown session id is ignored.
     */
    public void moveSession(ByteArray sessionId, ByteArray queueId) {
        ThinSession session = getSession(sessionId);
        if (session == null) {
            return;
        }
        // Leaving the old queue first makes queueLeft and the old queue's size fire before
        // queueEntered. A move to the same queue removes the session and re-adds it at the end of
        // that queue's list.
        if (session.getQueueId() != null) {
            removeFromQueue(session, session.getQueueId());
        }
        // The queue id is updated before addToQueue, so queueEntered listeners already see the new
        // queue on the session.
        session.setQueueId(queueId);
        addToQueue(session, queueId);
        session.updateSignal.fire();
        changed.fire();
    }

    /**
     * Returns the removed session, or null when the id was absent (nothing fires then).
     */
    public ThinSession removeById(ByteArray id) {
        // Both maps are updated before anything fires; events then go out in the order removed,
        // sessionEnded, the session's removeSignal, then changed.
        ThinSession session = sessions.remove(id);
        if (session == null) {
            return null;
        }
        if (session.getQueueId() != null) {
            removeFromQueue(session, session.getQueueId());
        }
        removed.fire(session);
        sessionEnded.fire(session);
        session.removeSignal.fire();
        changed.fire();
        return session;
    }

    public ThinSession remove(ThinSession session) {
        return removeById(session.getId());
    }

    /**
     * The rep joined the session. Returns null for an unknown id.
     */
    public ThinSession connectSession(ByteArray id) {
        ThinSession session = getSession(id);
        if (session != null) {
            session.updateSignal.fire();
        }
        return session;
    }

    /**
     * The rep left the session: its screens stop. Returns null for an unknown id.
     */
    public ThinSession disconnectSession(ByteArray id) {
        ThinSession session = getSession(id);
        if (session != null) {
            session.stopSignal.fire();
        }
        return session;
    }

    public int countSessions(ByteArray queueId) {
        LinkedList<ThinSession> queue = sessionsByQueue.get(queueId);
        // A queue that has emptied still has a list and counts 0, the same as a queue never seen.
        return queue == null ? 0 : queue.size();
    }

    /**
     * Returns null for a queue that never held a session.
     */
    public LinkedList<ThinSession> getSessions(ByteArray queueId) {
        // A queue that has emptied returns its empty live list, not null.
        return sessionsByQueue.get(queueId);
    }

    /**
     * Live view of all sessions, not a copy.
     */
    public Collection<ThinSession> getSessions() {
        return sessions.values();
    }

    public int size() {
        return sessions.size();
    }

    public int getCount() {
        return size();
    }

    private void addToQueue(ThinSession session, ByteArray queueId) {
        LinkedList<ThinSession> queue = sessionsByQueue.get(queueId);
        // Lists are created on first use and never removed, even when they become empty.
        if (queue == null) {
            queue = new LinkedList<>();
            sessionsByQueue.put(queueId, queue);
        }
        queue.add(session);
        queueEntered.fire(session, queueId);
        // The size is reported after the add; a queue that held two sessions reports 3.
        queueSizes.fire(queueId, queue.size());
    }

    private void removeFromQueue(ThinSession session, ByteArray queueId) {
        LinkedList<ThinSession> queue = sessionsByQueue.get(queueId);
        // Nothing fires when the session is not in that queue's list; LinkedList.remove drops only
        // the first equal entry.
        if (queue == null || !queue.remove(session)) {
            return;
        }
        queueLeft.fire(session, queueId);
        queueSizes.fire(queueId, queue.size());
    }
}
