package app.client.rpc;

import app.thin.message.MessageHub;

public class SessionRequests
{
	public SessionRequests(MessageHub hub)
	{
	}
}
