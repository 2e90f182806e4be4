package app.conference.chat;

/**
 * Flag bits are 1 bold, 2 underlined and 4 italic.
 */
public class ChatMessage {
    private String text;
    private Integer flags;
    private boolean flushed = false;
    private Integer color;

    public ChatMessage(String text, Integer flags, Integer color) {
        this.text = text;
        this.flags = flags;
        this.color = color;
    }

    /**
     * Keeps only the underline bit for links and zero otherwise, so bold and italic bits are lost.
     * Color becomes 0.
     */
    protected void updateFlags() {
        if (isLink()) {
            flags = 2 /* link */;
        } else {
            flags = 0;
        }
        color = 0;
    }

    /**
     * Unboxes, so a null color throws.
     */
    public int getColor() {
        return color;
    }

    public boolean isBold() {
        return (flags & 1) > 0;
    }

    public boolean isItalic() {
        return (flags & 4) > 0;
    }

    public boolean isFlushed() {
        return flushed;
    }

    public boolean isUnderlined() {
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
