/*
 * Shows team queues in a list pane and the chosen queue's chat conversation in a detail pane. The
 * chat view is created in code in onActivityCreated, hidden, and added to the right pane. That
 * step looks the pane up through getView, so onCreateView must have run first. Choosing a queue
 * shows its conversation and marks its chat read, while the list adapter keeps each queue's
 * notification count in step with its unread count. The selection is saved under active_selection
 * and reselected on resume.
 */
package app.ui.main.panes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.session.model.QueueEntry;
import app.ui.settings.DualPaneFragment;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.chat.ChatConversationView;
import com.lantarex.android.ui.lists.NotifyingListAdapter;
import com.lantarex.thinrep.android.R;

public class TeamChatFragment extends DualPaneFragment {

	private ListView teamList;
	private TextView instructionsText;
	private ChatConversationView chatView;
	
	private TeamChatListAdapter teamAdapter;
	
	/**
	 * One lifecycle object, created when the fragment is constructed, is shared by the chat view
	 * and the list adapter.
	 */
	private Lifecycle scope = this.createStateHelper();
	@Override public void onDestroyView() {
		super.onDestroyView();
		// Removes the conference from the chat view when the view hierarchy goes away.
		chatView.setChatConference(null);
	}
	
	@Override public void onResume() {
		super.onResume();
		if(this.activeSelection != -1) {
			this.teamAdapter.selectItem(this.activeSelection);
		}
	}
	
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("active_selection", this.teamAdapter.getSelectedPosition());
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Set the view in the right pane
		this.chatView = new ChatConversationView(activity, this.scope, ((RepActivity)activity).getServer().getChatRequests());
		this.chatView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Stays hidden until a queue is chosen; showConference then hides the instructions text in
        // its place.
        this.chatView.setVisibility(View.GONE);
		((LinearLayout)this.getView().findViewById(R.id.team_chat_right_pane)).addView(this.chatView);

        // Attach to team list
        this.teamAdapter = new TeamChatListAdapter(activity, this.scope, this.teamList);
		if(savedInstanceState != null) {
			this.activeSelection = savedInstanceState.getInt("active_selection", -1);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootPanel = inflater.inflate(R.layout.fragment_main_team_chat, container, false);

		this.teamList = (ListView)rootPanel.findViewById(R.id.team_chat_team_list);
		this.instructionsText = (TextView)rootPanel.findViewById(R.id.team_chat_instructions);
		
		return rootPanel;
	}
	
	/**
	 * The chat view is made visible before markRead, and a visible chat view is one of the
	 * conditions refreshSelection uses to treat a queue as open.
	 */
	private void showConference(QueueEntry queue) {
		activity.setTitle(queue.getName());
		this.instructionsText.setVisibility(View.GONE);
		this.chatView.setVisibility(View.VISIBLE);
		this.chatView.setChatConference(queue);
		this.chatView.setSendChatEnabled(true);
		queue.getChat().markRead();
		this.showDetailPane();
	}
	
	@Override protected int getListPaneId() {
		return R.id.team_chat_left_pane;
	}

	@Override protected int getDetailPaneId() {
		return R.id.team_chat_right_pane;
	}
	
	@Override protected void onStateReady(Lifecycle lifecycle) {
		this.teamAdapter.selectListeners.subscribe(lifecycle, new PairCallback<Integer, QueueEntry>() { @Override public void onPair(Integer position, QueueEntry item) {
			TeamChatFragment.this.showConference(item);
		}});
	}

	/**
	 * Team position to reselect on resume, or -1 for none.
	 */
	private int activeSelection = -1;
	
	/**
	 * List adapter over the session model's queues that shows each queue's unread chat count as
	 * its notification count.
	 */
	private class TeamChatListAdapter extends NotifyingListAdapter<QueueEntry> {
		
		TeamChatListAdapter(Context context, Lifecycle lifecycle, ListView listView) {
			super(context, lifecycle, listView, ((RepActivity)activity).getServer().getSessionModel().getQueues());
			
			// Subscribes to every queue present at construction and sets its first count. An
			// event's id is looked up again, and the event is ignored if that queue is no longer
			// found.
			for(QueueEntry entry : ((RepActivity)activity).getServer().getSessionModel().getQueues().getAll()) {
				entry.getChat().unreadCountEvent.subscribe(lifecycle, new PairCallback<ByteArray, Integer>() { @Override public void onPair(ByteArray id, Integer count) {
					QueueEntry changed = ((RepActivity)activity).getServer().getSessionModel().getQueues().getById(id);
					if(changed != null) {
						refreshSelection(changed);
					}
				}});
				refreshSelection(entry);
			}
		}
		
		/**
		 * A queue counts as open only when it is the selected item, the detail pane is visible (or
		 * both panes are), and the chat view is shown; with no selection it is never open. An open
		 * queue with unread messages is marked read rather than zeroed directly, and with none its
		 * count is set to 0. For example, 3 unread on an unselected queue gives a count of 3.
		 */
		private void refreshSelection(QueueEntry entry) {
			boolean sameData = false;
			if(this.getSelectedPosition() != AdapterView.INVALID_POSITION) {
				QueueEntry selected = (QueueEntry)this.getItem(this.getSelectedPosition());
				sameData = entry.getId().equals(selected.getId())
				        && (isDualPane() || isDetailPaneShown())
				        && TeamChatFragment.this.chatView.getVisibility() == View.VISIBLE;
				// An open conference is marked read; any other shows its unread count
				if(sameData) {
					if(entry.getChat().getUnreadCount() != 0) {
						entry.getChat().markRead();
					} else {
						this.setNotificationCount(entry, 0);
					}
				}
			}
			if(!sameData) {
				this.setNotificationCount(entry, entry.getChat().getUnreadCount());
			}
		}
	}

}
