/*
 * Takes the hub and registers nothing on it, so no file transfer reader ever exists.
 */
package app.client.rpc;

import app.thin.message.MessageHub;

/**
 * The file transfer side of the hub. The rep console transfers no files and the protocol has no
 * file transfer message, so there is nothing to register: such requests find no handler on the
 * hub and are dropped.
 */
public class FileRequestHandler
{
  public FileRequestHandler(MessageHub hub)
  {
  }
}
