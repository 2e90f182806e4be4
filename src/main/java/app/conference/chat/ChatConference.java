package app.conference.chat;

import app.util.ByteArray;

/**
 * Exposes a conference's name and id, and the chat model that receives the routed events.
 */
public interface ChatConference {
    ChatModel getChat();
    String getName();
    ByteArray getId();
}
