/*
 * A chat message that stands for a link, tracked by its owner id. It starts pending; markSent
 * clears that flag and resets formatting to the underline bit only, with color 0.
 */
package app.conference.chat;

import app.util.ByteArray;

public class ChatLink extends ChatMessage {
    private ByteArray owner;
    private boolean pending = true;

    public ChatLink(String text, ByteArray objectId, String url) {
        super(text, 2 /* link */, 255);
        owner = objectId;
    }

    public void markSent() {
        pending = false;
        updateFlags();
    }

    public boolean isPending() {
        return pending;
    }

    public ByteArray getOwner() {
        return owner;
    }

    @Override
    public boolean isLink() {
        return true;
    }
}
