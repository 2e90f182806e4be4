/*
 * Holds one conference's chat. Incoming messages collect in a pending list and are released as a
 * batch on flush. Each flush moves the batch into a bounded history, trims the oldest batches when
 * there are too many, and raises an unread count. Links are also indexed by owner id so later
 * enable or disable events can find them and mark them sent. Typing notices are resolved through
 * the member list, and everything reaches listeners through the notifier fields.
 */
package app.conference.chat;

import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;
import app.util.events.ChangeNotifier2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chat abstraction.
 */
public class ChatModel {
    public ChangeNotifier2<List<ChatMessage>, Boolean> flushEvent =
        new ChangeNotifier2<>();
    public ChangeNotifier2<ChatMember, Integer> typingEvent =
        new ChangeNotifier2<>();
    public ChangeNotifier2<ChatLink, Boolean> linkEvent =
        new ChangeNotifier2<>();
    public ChangeNotifier2<ByteArray, Integer> unreadCountEvent =
        new ChangeNotifier2<>();

    public ValueNotifier<ByteArray> statusEvent = new ValueNotifier<>();
    public ChangeNotifier updateEvent = new ChangeNotifier();

    private ByteArray conferenceId;
    private int unreadCount = 0;
    private List<ChatMessage> pendingMessages = new ArrayList<>();
    private int flushedCount = 0;
    /**
     * The limit counts flushed batches, not messages.
     */
    private int maxBatches = 75;
    private List<ChatMessage> flushedMessages = new ArrayList<>();
    private LinkedHashMap<ByteArray, ChatLink> linksById = new LinkedHashMap<>();

    private ChatMemberList members = new ChatMemberList();

    public ChatModel(ByteArray conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void notifyStatus(ByteArray statusText) {
        statusEvent.fire(statusText);
    }

    public void flush() {
        if (pendingMessages.size() == 0) {
            // Ignore empty flushes
            return;
        }
        // Marking the last message of the batch records a batch boundary; the trim loop counts
        // these boundaries to remove only whole batches.
        pendingMessages.get(pendingMessages.size() - 1).markFlushed();
        // Listeners get the pending list itself; it is replaced below rather than cleared, so a
        // listener that keeps it keeps a stable batch.
        flushEvent.fire(pendingMessages, false);
        flushedCount += 1;
        for (ChatMessage message : pendingMessages) {
            flushedMessages.add(message);
        }
        pendingMessages = new ArrayList<>();

        // With maxBatches 75, the 76th flush raises flushedCount to 76. The loop then removes
        // messages from the front until the count falls to 65, which means eleven whole batches,
        // because the count drops only at each batch's last message.
        if (flushedCount > maxBatches) {
            // Remove some older messages
            while (flushedCount > (maxBatches - 10)) {
                ChatMessage message = flushedMessages.remove(0);
                if (message instanceof ChatLink) {
                    ChatLink link = (ChatLink) message;
                    // A trimmed link leaves the lookup, so setLinkEnabled ignores it afterwards; a
                    // newer link with the same owner stays.
                    linksById.remove(link.getOwner(), link);
                }
                if (message.isFlushed()) {
                    flushedCount -= 1;
                }
            }
            updateEvent.fire();
        }
        // The unread count goes up by one per flush, not per message, and the event fires whether
        // or not anything was trimmed.
        unreadCount += 1;
        unreadCountEvent.fire(conferenceId, unreadCount);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * No event fires when nothing is unread.
     */
    public void markRead() {
        if (unreadCount == 0) {
            return;
        }
        unreadCount = 0;
        unreadCountEvent.fire(conferenceId, unreadCount);
    }

    /**
     * Re-sends the whole retained history with true so listeners can rebuild their view; pending
     * messages are not included.
     */
    public void markAllFlushed() {
        flushEvent.fire(flushedMessages, true);
    }

    /**
     * A new link with an owner already indexed replaces the old index entry. The older link stays
     * in the history but can no longer be enabled.
     */
    public void addMessage(ChatMessage message) {
        pendingMessages.add(message);
        if (message.isLink()) {
            ChatLink link = (ChatLink) message;
            linksById.put(link.getOwner(), link);
        }
    }

    /**
     * An unknown or trimmed id does nothing. For a tracked link, markSent runs whether enabled is
     * true or false.
     */
    public void setLinkEnabled(ByteArray linkId, boolean enabled) {
        ChatLink link = linksById.get(linkId);
        if (link != null) {
            link.markSent();
            linkEvent.fire(link, enabled);
        }
    }

    /**
     * Returns the live list; changes to it show up in later typing lookups.
     */
    public ChatMemberList getMembers() {
        return members;
    }

    /**
     * typingEvent fires only for ids already in the member list.
     */
    public void setMemberTyping(ByteArray memberId, Integer timeoutSeconds) {
        ChatMember member = members.getById(memberId);
        if (member == null) {
            return;
        }
        typingEvent.fire(member, timeoutSeconds);
    }
}
