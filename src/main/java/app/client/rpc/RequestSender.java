package app.client.rpc;

import app.thin.message.MessageHub;

public class RequestSender
{
	public RequestSender(MessageHub hub)
	{
	}
}
