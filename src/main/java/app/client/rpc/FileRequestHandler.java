package app.client.rpc;

import app.thin.message.MessageHub;

public class FileRequestHandler
{
	public FileRequestHandler(MessageHub hub)
	{
	}
}
