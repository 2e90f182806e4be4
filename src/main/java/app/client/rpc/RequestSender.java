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
  public final ChatDisableLink pathOps;
  /** The pending messages of a conference are complete. */
  public final ChatFlush renameOps;
  public final ChatStatus putOps;
  /** A link: text, owner, URL, conference. */
  public final ChatLink fileOps;
  public final ChatMemberTypingMessage deleteOps;
  /** A message: flags, style, text, conference, and a number. */
  public final ChatFormatted dirOps;

  private final ChatSimple chat;
  private final ChatTyping typing;
  private final ChatLinkClicked linkClicked;

  public RequestSender(MessageHub hub)
  {
    Connection connection = hub.getConnection();
    pathOps = new ChatDisableLink(connection);
    renameOps = new ChatFlush(connection);
    putOps = new ChatStatus(connection);
    fileOps = new ChatLink(connection);
    deleteOps = new ChatMemberTypingMessage(connection);
    dirOps = new ChatFormatted(connection);
    hub.register(pathOps);
    hub.register(renameOps);
    hub.register(putOps);
    hub.register(fileOps);
    hub.register(deleteOps);
    hub.register(dirOps);

    chat = new ChatSimple(connection);
    typing = new ChatTyping(connection);
    linkClicked = new ChatLinkClicked(connection);
  }

  public void sendChatToAll(String text, boolean flag, ByteArray conferenceId)
  {
    chat.write(flag, text, conferenceId, new ArrayList<ByteArray>(), 0, null);
  }

  public void sendChatTo(String text, boolean flag, ArrayList<ByteArray> to, ByteArray conferenceId)
  {
    chat.write(flag, text, conferenceId, to, 0, null);
  }

  public void sendTypingToAll(ByteArray conferenceId)
  {
    typing.write(conferenceId, new ArrayList<ByteArray>(), 0, null);
  }

  public void sendTypingTo(ArrayList<ByteArray> to, ByteArray conferenceId)
  {
    typing.write(conferenceId, to, 0, null);
  }

  public void sendLinkClick(ByteArray owner, ByteArray conferenceId)
  {
    linkClicked.write(owner, conferenceId, 0, null);
  }
}
