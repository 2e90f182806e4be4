/*
 * Registers the incoming chat readers on the hub and keeps private writers for sending chat text,
 * typing notices and link clicks. Each send method either names its recipients or passes an empty
 * list, which reaches everyone in the conference.
 */
package app.client.rpc;

import app.protocol.thin.codec.ChatDisableLink;
import app.protocol.thin.codec.ChatFlush;
import app.protocol.thin.codec.ChatFormatted;
import app.protocol.thin.codec.ChatLink;
import app.protocol.thin.codec.ChatLinkClicked;
import app.protocol.thin.codec.ChatMemberTypingMessage;
import app.protocol.thin.codec.ChatSimple;
import app.protocol.thin.codec.ChatStatus;
import app.protocol.thin.codec.ChatTyping;
import app.thin.message.Connection;
import app.thin.message.MessageHub;
import app.util.ByteArray;

import java.util.ArrayList;

/**
 * The chat messages. A conference id names the session or queue the chat belongs to; a message
 * sent to no member in particular goes to everyone in it.
 */
public class RequestSender
{
  /** A link turned on or off: enabled, link owner, conference. */
  public final ChatDisableLink disableLink;
  /** The pending messages of a conference are complete. */
  public final ChatFlush flush;
  /**
   * Chat status and member typing notices arrive on these registered readers.
   */
  public final ChatStatus status;
  /** A link: text, owner, URL, conference. */
  public final ChatLink link;
  public final ChatMemberTypingMessage memberTyping;
  /** A message: flags, style, text, conference, and a number. */
  public final ChatFormatted formatted;

  /**
   * Outgoing writers, never registered; reached only through the send methods.
   */
  private final ChatSimple chat;
  private final ChatTyping typing;
  private final ChatLinkClicked linkClicked;

  public RequestSender(MessageHub hub)
  {
    Connection connection = hub.getConnection();
    disableLink = new ChatDisableLink(connection);
    flush = new ChatFlush(connection);
    status = new ChatStatus(connection);
    link = new ChatLink(connection);
    memberTyping = new ChatMemberTypingMessage(connection);
    formatted = new ChatFormatted(connection);
    hub.register(disableLink);
    hub.register(flush);
    hub.register(status);
    hub.register(link);
    hub.register(memberTyping);
    hub.register(formatted);

    chat = new ChatSimple(connection);
    typing = new ChatTyping(connection);
    linkClicked = new ChatLinkClicked(connection);
  }

  public void sendChatToAll(String text, boolean flag, ByteArray conferenceId)
  {
    // Parameter order differs from the writer's: flag is written first, then text; a fresh empty
    // list names no member, so everyone gets it.
    chat.write(flag, text, conferenceId, new ArrayList<ByteArray>(), 0, null);
  }

  public void sendChatTo(String text, boolean flag, ArrayList<ByteArray> to, ByteArray conferenceId)
  {
    // The caller's list is handed to write as is; an empty one behaves like sendChatToAll.
    chat.write(flag, text, conferenceId, to, 0, null);
  }

  public void sendTypingToAll(ByteArray conferenceId)
  {
    // Same empty-list convention as sendChatToAll, applied to the typing notice.
    typing.write(conferenceId, new ArrayList<ByteArray>(), 0, null);
  }

  public void sendTypingTo(ArrayList<ByteArray> to, ByteArray conferenceId)
  {
    typing.write(conferenceId, to, 0, null);
  }

  public void sendLinkClick(ByteArray owner, ByteArray conferenceId)
  {
    // owner is the link owner as a ChatLink message gives it, sent back with its conference.
    linkClicked.write(owner, conferenceId, 0, null);
  }
}
