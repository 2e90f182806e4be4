package app.client.rpc;

import app.thin.message.MessageHub;
import app.util.events.Lifecycle;

public class SubscriptionRequests
{
	public SubscriptionRequests(MessageHub hub, Lifecycle shutdownSignal)
	{
	}
}
