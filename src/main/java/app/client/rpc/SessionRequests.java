/*
 * Groups the remote shell messages of one hub connection. The constructor builds the incoming
 * readers and registers them with the hub, so callers can listen on the public fields. It also
 * builds the outgoing writers that the methods wrap. Each send method passes its ids and values
 * straight to one writer, followed by the same trailing 0 and null. Beyond these codec objects no
 * state is kept, and all of them are bound to the connection taken from the hub at construction.
 */
package app.client.rpc;

import app.protocol.thin.codec.ShellFlush;
import app.protocol.thin.codec.ShellGetUpdates;
import app.protocol.thin.codec.ShellKeyboard;
import app.protocol.thin.codec.ShellOutput;
import app.protocol.thin.codec.ShellSetScrollPosition;
import app.protocol.thin.codec.ShellSetTerminalSize;
import app.protocol.thin.codec.ShellStart;
import app.protocol.thin.codec.ShellStarted;
import app.protocol.thin.codec.ShellStop;
import app.protocol.thin.codec.ShellStopped;
import app.protocol.thin.codec.ShellTerminalSizeSync;
import app.thin.message.Connection;
import app.thin.message.MessageHub;
import app.util.ByteArray;

/**
 * The remote shell messages. Every message carries the session and then the shell.
 */
public class SessionRequests
{
  /** A shell started: session, shell, success, message. */
  public final ShellStarted started;
  /** A shell stopped: session, shell, message. */
  public final ShellStopped stopped;
  /** Shell output: session, shell, text. */
  public final ShellOutput output;
  /** The end of a batch of output: session, shell. */
  public final ShellFlush flush;
  /** The terminal size the appliance set: session, shell, columns, rows. */
  public final ShellTerminalSizeSync terminalSizeSync;

  private final ShellStart start;
  private final ShellStop stop;
  private final ShellKeyboard keyboard;
  private final ShellGetUpdates getUpdates;
  private final ShellSetTerminalSize setTerminalSize;
  private final ShellSetScrollPosition setScrollPosition;

  public SessionRequests(MessageHub hub)
  {
    // Read once and shared by every reader and writer built below.
    Connection connection = hub.getConnection();
    started = new ShellStarted(connection);
    stopped = new ShellStopped(connection);
    output = new ShellOutput(connection);
    flush = new ShellFlush(connection);
    terminalSizeSync = new ShellTerminalSizeSync(connection);
    // Registration is what lets the hub route incoming messages to these readers. The outgoing
    // writers built below are not registered.
    hub.register(started);
    hub.register(stopped);
    hub.register(output);
    hub.register(flush);
    hub.register(terminalSizeSync);

    start = new ShellStart(connection);
    stop = new ShellStop(connection);
    keyboard = new ShellKeyboard(connection);
    getUpdates = new ShellGetUpdates(connection);
    setTerminalSize = new ShellSetTerminalSize(connection);
    setScrollPosition = new ShellSetScrollPosition(connection);
  }

  /**
   * Only the session id is sent; every other request in this class also names the shell.
   */
  public void startShell(ByteArray sessionId)
  {
    start.write(sessionId, 0, null);
  }

  public void stopShell(ByteArray sessionId, ByteArray shellId)
  {
    stop.write(sessionId, shellId, 0, null);
  }

  /** Sends typed text to a shell. */
  public void sendKeys(ByteArray sessionId, ByteArray shellId, String text)
  {
    // sendKeys and sendText write the same keyboard message with the same arguments, so the
    // receiver cannot tell typed text from pasted text.
    keyboard.write(sessionId, shellId, text, 0, null);
  }

  /** Sends pasted text to a shell. */
  public void sendText(ByteArray sessionId, ByteArray shellId, String text)
  {
    keyboard.write(sessionId, shellId, text, 0, null);
  }

  /** Asks for the output of a shell. */
  public void requestUpdates(ByteArray sessionId, ByteArray shellId)
  {
    getUpdates.write(sessionId, shellId, 0, null);
  }

  public void sendTerminalSize(ByteArray sessionId, ByteArray shellId, int columns, int rows)
  {
    // Columns and rows are forwarded in that order, columns first.
    setTerminalSize.write(sessionId, shellId, columns, rows, 0, null);
  }

  public void sendScrollPosition(ByteArray sessionId, ByteArray shellId, Integer x, Integer y)
  {
    // x and y are boxed Integers and are passed on as given, null included.
    setScrollPosition.write(sessionId, shellId, x, y, 0, null);
  }
}
