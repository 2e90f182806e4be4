/*
 * Models one session from two maps passed in: info gives the name and invite state, and items
 * gives the labelled detail rows read by the typed getters. Chat and host flag registry are
 * created for the same id in the constructor, and the detail, notes and result-set models start
 * empty. Two timestamps track age: createdAt is fixed, while ownedAt restarts whenever package
 * code moves the session into a queue. Changes made through accept and setStarted are announced on
 * updateSignal so views refresh.
 */
package app.session.model;

import app.codec.tuple.Pair;
import app.conference.Conference;
import app.conference.chat.ChatConference;
import app.conference.chat.ChatModel;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.events.ChangeNotifier;

import remote.sessionflags.values.FlagRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * One support session as the rep sees it. info holds plain values by key, items the labelled
 * detail rows (label, value) by key. The session owns the flag registry of its host, so
 * environment values sent for this session land in getHostModel().
 */
public class ThinSession extends Conference implements ChatConference {
    /**
     * Keys into the info map; INFO_NAME also supplies the name passed to the Conference base.
     */
    public static final String INFO_NAME = "name";
    public static final String INFO_INVITE = "invite";

    /**
     * Keys into the items map, each value a (label, value) pair.
     */
    public static final String ITEM_PRIORITY = "priority";
    public static final String ITEM_PUBLIC_IP = "public_ip";
    public static final String ITEM_NAME = "name";
    public static final String ITEM_COMPUTER = "computer";
    public static final String ITEM_OS = "os";
    public static final String ITEM_PLATFORM = "platform";
    public static final String ITEM_PUBLIC_SITE = "public_site";
    public static final String ITEM_LANGUAGE = "language";
    public static final String ITEM_ISSUE = "issue";
    public static final String ITEM_SKILLS = "skills";

    /**
     * The caller's maps are kept as passed, so later changes to them show through the getters.
     */
    private Map<String, String> info;
    private Map<String, Pair<String, String>> items;
    private ChatModel chat;
    private FlagRegistry hostModel;
    private ItemList detail = new ItemList();
    private NoticeList notes = new NoticeList();
    private ResultSetStore resultSets = new ResultSetStore();

    /**
     * The queue the session sits in; null until the first moveSession.
     */
    private ByteArray queueId;
    private boolean started = false;
    private boolean accepted = false;
    private long createdAt = System.currentTimeMillis();
    /**
     * Starts equal to createdAt, so both ages read the same until setQueueId is called.
     */
    private long ownedAt = createdAt;

    /**
     * Listeners are told on updateSignal after a state change; removeSignal and stopSignal are
     * fired by other code.
     */
    public ChangeNotifier updateSignal = new ChangeNotifier();
    public ChangeNotifier removeSignal = new ChangeNotifier();
    public ChangeNotifier stopSignal = new ChangeNotifier();

    /**
     * A placeholder session with the empty id and no values.
     */
    public ThinSession() {
        // Fresh empty maps make the name null and every item getter return an empty pair.
        this(EmptyConstants.EMPTY_WRAPPED, new HashMap<String, String>(), new HashMap<String, Pair<String, String>>());
    }

    public ThinSession(ByteArray id, Map<String, String> info, Map<String, Pair<String, String>> items) {
        super(id, info.get(INFO_NAME));
        this.info = info;
        this.items = items;
        // Chat and host flags are keyed by the session id, which ties this session's environment
        // values to hostModel.
        this.chat = new ChatModel(id);
        this.hostModel = new FlagRegistry(id);
    }

    @Override
    public ChatModel getChat() {
        return chat;
    }

    /**
     * getId, getSessionId and getSessionKey all return the same object id.
     */
    @Override
    public ByteArray getId() {
        return getObjectId();
    }

    public ByteArray getSessionId() {
        return getObjectId();
    }

    public ByteArray getSessionKey() {
        return getObjectId();
    }

    public FlagRegistry getHostModel() {
        return hostModel;
    }

    public ItemList getDetail() {
        return detail;
    }

    public NoticeList getNotes() {
        return notes;
    }

    public ResultSetStore getResultSets() {
        return resultSets;
    }

    public String getTitle() {
        return getName();
    }

    /**
     * Only the exact string "1" counts; a missing key or any other value gives false.
     */
    public boolean isInvite() {
        return "1".equals(info.get(INFO_INVITE));
    }

    /**
     * Marks the session as taken by this rep; the backend is told by the caller.
     */
    public void accept() {
        accepted = true;
        // Fired after the flag is set, so listeners that query state see the new value.
        updateSignal.fire();
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
        // Fires even when the value is unchanged.
        updateSignal.fire();
    }

    ByteArray getQueueId() {
        return queueId;
    }

    /**
     * Entering a queue restarts the queue time.
     */
    void setQueueId(ByteArray queueId) {
        this.queueId = queueId;
        // Package-private; restarting ownedAt here is what makes getOwnedAgeText measure time in
        // the current queue.
        this.ownedAt = System.currentTimeMillis();
    }

    public String getOs() {
        // Takes the value half of the pair, so a missing os row gives "" rather than null.
        return getOsValue().getSecond();
    }

    public String getOperatingSystem() {
        return getOs();
    }

    public Pair<String, String> getPriority() {
        return getItem(ITEM_PRIORITY);
    }

    public Pair<String, String> getPublicIp() {
        return getItem(ITEM_PUBLIC_IP);
    }

    public Pair<String, String> getNameValue() {
        return getItem(ITEM_NAME);
    }

    public Pair<String, String> getComputerValue() {
        return getItem(ITEM_COMPUTER);
    }

    public Pair<String, String> getOsValue() {
        return getItem(ITEM_OS);
    }

    public Pair<String, String> getPlatformValue() {
        return getItem(ITEM_PLATFORM);
    }

    public Pair<String, String> getPublicSite() {
        return getItem(ITEM_PUBLIC_SITE);
    }

    public Pair<String, String> getLanguage() {
        return getItem(ITEM_LANGUAGE);
    }

    public Pair<String, String> getIssue() {
        return getItem(ITEM_ISSUE);
    }

    public Pair<String, String> getSkills() {
        return getItem(ITEM_SKILLS);
    }

    /**
     * A missing row comes back as an empty label and value, which the views skip.
     */
    private Pair<String, String> getItem(String key) {
        Pair<String, String> item = items.get(key);
        if (item == null) {
            // A new pair on every miss, so callers never share or alter a stored instance.
            return new Pair<String, String>("", "");
        }
        return item;
    }

    /**
     * Time in the current queue.
     */
    public String getOwnedAgeText() {
        return formatAge(System.currentTimeMillis() - ownedAt);
    }

    /**
     * Time since the session was added.
     */
    public String getCreatedAgeText() {
        return formatAge(System.currentTimeMillis() - createdAt);
    }

    /**
     * For example 65 s gives "1:05" and 3725 s gives "1:02:05".
     */
    private static String formatAge(long millis) {
        // Clamped at 0, so a clock that moved backwards shows 0:00 instead of a negative time.
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        // Only the remainder below an hour; e.g. 3725 s gives 62 minutes, of which 2 remain.
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        // Hours appear only from one hour up; below that the result is minutes and seconds.
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
