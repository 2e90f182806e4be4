/*
 * At construction, subscribes to six request-sender events and routes each one to the chat model
 * of the conference the event names. Every handler resolves the conference through the subclass's
 * findConference. On null, the handler logs a warning and drops the event. Otherwise it logs at
 * debug level and calls one ChatModel method. All subscriptions are bound to the given lifecycle,
 * and the binder keeps no other state. Message and link objects are built from the event arguments
 * before the lookup.
 */
package app.conference.chat;

import app.client.rpc.RequestSender;
import app.util.ByteArray;
import app.util.Logger;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;
import app.util.events.Listener5;
import app.util.events.PairCallback;

/**
 * Event binder for chat application.
 */
public abstract class ChatEventBinder {
    public ChatEventBinder(RequestSender sender, Lifecycle lifecycle) {
        // Despite the event's name, the enabled flag is passed through unchanged. setLinkEnabled
        // then marks the link sent and fires linkEvent, but only if the link id is still tracked
        // by the model.
        sender.disableLink.subscribe(lifecycle, new Listener3<Boolean, ByteArray, ByteArray>() {
            @Override
            public void onEvent(Boolean enabled, ByteArray linkId, ByteArray conferenceId) {
                ChatConference conference = findConference(conferenceId);
                if (conference != null) {
                    Logger.debug(this,
                            "eventChatDisableLink conference=" + conference.getName() +
                                    ", linkId=" + linkId);

                    conference.getChat().setLinkEnabled(linkId, enabled);
                } else {
                    Logger.warning(this,
                            "eventChatDisableLink IGNORED linkId=" + linkId);
                }
            }
        });
        // Only the conference id is used; nameIndex and textIndex are ignored. ChatModel.flush
        // does nothing when no messages are pending, so a repeated flush is harmless.
        sender.flush.subscribe(lifecycle, new Listener3<ByteArray, Integer, ByteArray>() {
            @Override
            public void onEvent(ByteArray conferenceId, Integer nameIndex, ByteArray textIndex) {
                ChatConference conference = findConference(conferenceId);
                if (conference != null) {
                    Logger.debug(this,
                            "eventChatFlush conference=" + conference.getName());
                    conference.getChat().flush();
                } else {
                    Logger.warning(this,
                            "eventChatFlush IGNORED");
                }
            }
        });
        // The first argument is passed through to statusEvent listeners.
        sender.status.subscribe(lifecycle, new PairCallback<ByteArray, ByteArray>() {
            @Override
            public void onPair(ByteArray statusText, ByteArray conferenceId) {
                ChatConference conference = findConference(conferenceId);
                if (conference != null) {
                    Logger.debug(this,
                            "eventChatStatus conference=" + conference.getName()
                                    + ", text=" + statusText);

                    // notifyStatus only fires statusEvent and stores nothing, so a listener added
                    // later never receives this status text.
                    conference.getChat().notifyStatus(statusText);
                } else {
                    Logger.warning(this,
                            "eventChatStatus IGNORED text=" + statusText);
                }
            }
        });
        sender.link.subscribe(lifecycle, new Listener4<String, ByteArray, String, ByteArray>() {
            @Override
            public void onEvent(String name, ByteArray linkId, String url, ByteArray conferenceId) {
                // Built before the lookup, so it is discarded when the conference is unknown.
                // linkId becomes the owner that setLinkEnabled later matches.
                ChatLink link = new ChatLink(name, linkId, url);

                ChatConference conference = findConference(conferenceId);
                if (conference != null) {
                    Logger.debug(this,
                            "eventChatLink conference=" + conference.getName()
                                    + ", text=" + name + ", url=" + url);

                    // addMessage only queues the link as pending and indexes it by linkId,
                    // replacing any earlier link with the same id. Listeners see it only after the
                    // next flush event for this conference.
                    conference.getChat().addMessage(link);
                } else {
                    Logger.warning(this,
                            "eventChatLink IGNORED text=" + name + ", url=" + url);
                }
            }
        });
        // The member id and typing timeout go to setMemberTyping.
        sender.memberTyping.subscribe(lifecycle, new Listener3<ByteArray, ByteArray, Integer>() {
            @Override
            public void onEvent(ByteArray conferenceId, ByteArray memberId, Integer timeoutSeconds) {
                ChatConference conference = findConference(conferenceId);
                if (conference != null) {
                    Logger.debug(this,
                            "eventChatMemberIsTyping conference=" + conference.getName() +
                                    ", memberId=" + memberId);

                    conference.getChat().setMemberTyping(memberId, timeoutSeconds);
                } else {
                    Logger.warning(this,
                            "eventChatMemberIsTyping IGNORED memberId=" + memberId);
                }
            }
        });
        // The textKey argument is not used.
        sender.formatted.subscribe(lifecycle, new Listener5<Integer, Integer, String, ByteArray, Integer>() {
            @Override
            public void onEvent(Integer flags, Integer color, String text, ByteArray conferenceId, Integer textKey) {
                // The flags and color go to the message as they are.
                ChatMessage message = new ChatMessage(text, flags, color);

                ChatConference conference = findConference(conferenceId);
                if (conference != null) {
                    Logger.debug(this,
                            "eventChatFormatted conference=" + conference.getName()
                                    + ", text=" + text);

                    // Like a link, the message stays pending and reaches flushEvent listeners only
                    // on the next flush for this conference.
                    conference.getChat().addMessage(message);
                } else {
                    Logger.warning(this,
                            "eventChatFormatted IGNORED text=" + text);
                }
            }
        });
    }

    /**
     * Returns the conference for an event's id, or null to have the event logged and dropped;
     * subclasses decide where conferences are kept.
     */
    protected abstract ChatConference findConference(ByteArray conferenceId);
}
