/*
 * Represents one queue as a Conference with a ChatModel of its own. getId and getSessionId both
 * return the object id. The three type checks compare the QueueType given at construction.
 */
package app.session.model;

import app.conference.Conference;
import app.conference.chat.ChatConference;
import app.conference.chat.ChatModel;
import app.thin.message.QueueType;
import app.util.ByteArray;

/**
 * One queue, with its own chat.
 */
public class QueueEntry extends Conference implements ChatConference {
    private QueueType type;
    private ChatModel chat;

    public QueueEntry(ByteArray id, String name, QueueType type) {
        super(id, name);
        this.type = type;
        // The chat is created with the queue's own id and kept for as long as this entry exists.
        this.chat = new ChatModel(id);
    }

    @Override
    public ChatModel getChat() {
        return chat;
    }

    @Override
    public ByteArray getId() {
        return getObjectId();
    }

    public ByteArray getSessionId() {
        return getObjectId();
    }

    /**
     * At most one of the three type checks holds; a type outside these three makes all of them
     * false.
     */
    public boolean isTeam() {
        return type == QueueType.thinQueueTeam;
    }

    public boolean isGeneral() {
        return type == QueueType.thinQueueGeneral;
    }

    public boolean isPrivate() {
        return type == QueueType.thinQueuePrivate;
    }
}
