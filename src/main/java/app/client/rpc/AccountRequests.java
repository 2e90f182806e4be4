package app.client.rpc;

import app.thin.message.MessageHub;

public class AccountRequests
{
	public AccountRequests(MessageHub hub)
	{
	}
}
