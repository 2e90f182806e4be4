/*
 * Lists the queues of the session model, each with a count of its sessions shown as a notification
 * count. The constructor sets every count through refresh and then keeps them current from
 * queueSizes events.
 */
package app.session.item;

import android.widget.ListView;

import app.session.model.QueueEntry;
import app.session.model.SessionModel;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.lists.NotifyingListAdapter;

public class StatsListAdapter extends NotifyingListAdapter<QueueEntry> {

	private SessionModel stats;

	public StatsListAdapter(RepActivity context, Lifecycle owner, ListView view) {
		super(context, owner, view, context.getServer().getSessionModel().getQueues());
		stats = context.getServer().getSessionModel();

		stats.getSessions().queueSizes.subscribe(owner, new PairCallback<ByteArray, Integer>() {
			@Override
			public void onPair(ByteArray queue, Integer count) {
				// A size event for a queue not in the queue list is ignored.
				QueueEntry item = stats.getQueues().find(queue);
				if(item != null)
					setNotificationCount(item, count);
			}
		});
		
		// Initial populate
		refresh();
	}
	
	/**
	 * Recounts every queue from the session store, overwriting counts set by events.
	 */
	public void refresh() {
		for(QueueEntry item : stats.getQueues().getAll()) {
			setNotificationCount(item, stats.getSessions().countSessions(item.getId()));
		}

	}
	
}
