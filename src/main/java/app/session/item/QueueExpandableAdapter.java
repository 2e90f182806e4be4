/*
 * Shows the sessions of one queue as expandable groups, each with a single StatsRowView child
 * holding that session's details. setQueue picks the queue and reloads from the session store;
 * after that, queueEntered and queueLeft events from the store add and remove sessions for that
 * queue. Group views are SessionItemView rows that receive the confirm and cancel callbacks and
 * show their buttons only while expanded, unless showButtons is false.
 */
package app.session.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.session.model.SessionList;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.lists.ExpandableSelectAdapter;

import java.util.LinkedList;

/**
 * Lists the sessions of the queue given to setQueue. Each group is one session with a single
 * stats child.
 */
public class QueueExpandableAdapter extends ExpandableSelectAdapter<ThinSession> {

	private SessionList sessionStore;
	private RepActivity context;
	private ByteArray queueId;
	private Lifecycle owner;
	/**
	 * When false, buttons stay hidden even on an expanded group.
	 */
	private Boolean showButtons = true;
	private Runnable onConfirm;
	private Runnable onCancel;

	/**
	 * The shorter constructors fill in showButtons = true and null callbacks.
	 */
	public QueueExpandableAdapter(RepActivity context, Lifecycle owner, ExpandableListView view) {
		this(context, owner, view, true);
	}
	
	public QueueExpandableAdapter(RepActivity context, Lifecycle owner, ExpandableListView view, boolean showButtons) {
		this(context, owner, view, showButtons, null, null);
	}
	public QueueExpandableAdapter(RepActivity context, Lifecycle owner, ExpandableListView view, Runnable onConfirm, Runnable onCancel) {
		this(context, owner, view, true, onConfirm, onCancel);
	}
	
	public QueueExpandableAdapter(RepActivity context, Lifecycle owner, ExpandableListView view, boolean showButtons, Runnable onConfirm, Runnable onCancel) {
		super(context, view);
		this.context = context;
		// The same session list that reload reads and that raises the queue events.
		this.sessionStore = context.getServer().getSessionModel().getSessions();
		this.owner = owner;
		this.showButtons = showButtons;
		this.onConfirm = onConfirm;
		this.onCancel = onCancel;
		
		sessionStore.queueEntered.subscribe(owner, new PairCallback<ThinSession, ByteArray>() {
			@Override
			public void onPair(ThinSession item, ByteArray queueId) {
				// Events for other queues are ignored, as are all events before setQueue has set
				// queueId.
				if(queueId.equals(QueueExpandableAdapter.this.queueId))
					addItem(item);
			}
		});

		sessionStore.queueLeft.subscribe(owner, new PairCallback<ThinSession, ByteArray>() {
			@Override
			public void onPair(ThinSession item, ByteArray queueId) {
				// collapse the selected group when it shows this session
				if(getSelectedItem()!=null && getSelectedItem().getId().equals(item.getId()))
					getListView().collapseGroup(getSelectedGroup());
				
				if(queueId.equals(QueueExpandableAdapter.this.queueId)) {
					removeItem(item);
				}
			}
		});
	}
	
	public void setQueue(ByteArray queueId) {
		this.queueId = queueId;
		reload();
	}
	
	public void reload() {
		// Clears first so repeated calls do not duplicate rows; a null list leaves the adapter
		// empty.
		clearItems();
		LinkedList<ThinSession> sessions = sessionStore.getSessions(queueId);
		if(sessions!=null) {
			for(ThinSession s : sessions)
				addItem(s);
		}
	}

	@Override
	public View createChildView(int group, int child,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The child index is ignored: the one child of each group shows that group's session.
		ThinSession item = (ThinSession) this.getGroup(group);
		
		StatsRowView row = null;
		
		if(convertView == null) {
			row = new StatsRowView(context, item);
		} else {
			// Reuse assumes convertView came from this method, so it is a StatsRowView.
			row = (StatsRowView)convertView;
			row.setItem(item);
		}
		
		return row;
	}

	@Override
	public View createGroupView(int group, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ThinSession item = (ThinSession) getGroup(group);

		SessionItemView row = null;
		
		if(convertView == null) {
			row = new SessionItemView(context, owner, item, onConfirm, onCancel);
		} else {
			row = (SessionItemView)convertView;
			row.setSession(item);
		}
		
		// With showButtons, only an expanded group shows its buttons.
		if(showButtons)
			row.setButtonsVisibility(isExpanded);
		else
			row.setButtonsVisibility(false);
		
		return row;
	}

	
}
