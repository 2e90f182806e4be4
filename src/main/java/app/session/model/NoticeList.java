/*
 * Stores a session's notes in order and announces each one through noticeAdded. Live additions
 * fire with false. reload replays every stored note with true, and clear empties the list and
 * fires cleared.
 */
package app.session.model;

import app.util.events.ChangeNotifier;
import app.util.events.ChangeNotifier2;

import java.util.ArrayList;

/**
 * The notes of one session. noticeAdded carries each note and whether it is a replay from
 * reload.
 */
public class NoticeList {
    private ArrayList<TimedNotice> notices = new ArrayList<>();

    public ChangeNotifier2<TimedNotice, Boolean> noticeAdded = new ChangeNotifier2<>();
    public ChangeNotifier cleared = new ChangeNotifier();

    public void add(TimedNotice notice) {
        notices.add(notice);
        noticeAdded.fire(notice, false);
    }

    public void clear() {
        notices.clear();
        cleared.fire();
    }

    /**
     * Hands every stored note to the listeners again.
     */
    public void reload() {
        // Loops over a copy, so a listener that adds a note during the replay does not disturb the
        // loop; that new note fires once, with false, and is not replayed.
        for (TimedNotice notice : new ArrayList<TimedNotice>(notices)) {
            noticeAdded.fire(notice, true);
        }
    }
}
