package app.client.rpc;

import app.thin.message.MessageHub;

public class FileRequestSender
{
	public FileRequestSender(MessageHub hub)
	{
	}
}
