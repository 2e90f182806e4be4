package app.conference.chat;

/**
 * Flag bits are 1 visible, 2 system and 4 pinned.
 */
public class ChatMessage {
    private String text;
    private Integer flags;
    private boolean flushed = false;
    private Integer index;

    public ChatMessage(String text, Integer flags, Integer index) {
        this.text = text;
        this.flags = flags;
        this.index = index;
    }

    /**
     * Keeps only the system bit for links and zero otherwise, so visible and pinned bits are lost.
     * Index becomes 0.
     */
    protected void updateFlags() {
        if (isLink()) {
            flags = 2 /* link */;
        } else {
            flags = 0;
        }
        index = 0;
    }

    /**
     * Unboxes, so a null index throws.
     */
    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return (flags & 1) > 0;
    }

    public boolean isPinned() {
        return (flags & 4) > 0;
    }

    public boolean isFlushed() {
        return flushed;
    }

    public boolean isSystem() {
        return (flags & 2) > 0;
    }

    /**
     * ChatModel sets this on the last message of each flushed batch.
     */
    public void markFlushed() {
        flushed = true;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    public boolean isLink() {
        return false;
    }
}
