/*
 * Shows session queues in a list pane and the sessions of a chosen queue in an expandable detail
 * pane. Views are found in onCreateView, the adapters are built in onActivityCreated, and the
 * queue-select subscription is added in onStateReady. Choosing a queue loads its sessions, and
 * when the session list becomes empty the list pane is shown again. The selected queue position is
 * saved under active_selection and reselected on resume.
 */
package app.ui.main.panes;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.session.model.QueueEntry;
import app.ui.settings.DualPaneFragment;
import app.session.item.QueueExpandableAdapter;
import app.session.item.StatsListAdapter;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;

import com.lantarex.thinrep.android.R;

public class SessionsFragment extends DualPaneFragment {

	private ListView queueList;
	private ExpandableListView sessionList;
	private QueueExpandableAdapter sessionAdapter;
	private StatsListAdapter queueAdapter;
	
	@Override protected int getListPaneId() {return R.id.sessions_left_pane;}
	@Override protected int getDetailPaneId() {return R.id.sessions_right_pane;}
	@Override public void onResume() {
		super.onResume();
		// Reapplies the queue position restored in onActivityCreated; -1 means nothing was saved.
		if(activeSelection != -1) {
			queueAdapter.selectItem(activeSelection);
		}
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View fragment = inflater.inflate(R.layout.fragment_main_sessions, container, false);
		
		queueList = (ListView)fragment.findViewById(R.id.sessions_queue_list);
		sessionList = (ExpandableListView)fragment.findViewById(R.id.sessions_session_list);
		
		return fragment;
	}

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Lifecycle callbackState = createStateHelper();
        queueAdapter = new StatsListAdapter(activity, callbackState, queueList);
        sessionAdapter = new QueueExpandableAdapter(activity, callbackState, sessionList);
        // When a change leaves no sessions, the fragment goes back to the list pane so the user is
        // not left on an empty detail pane.
        sessionAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if(sessionAdapter.isEmpty()) {
                    showListPane();
                }
            }
        });

        // Load me an active selection
		if(savedInstanceState != null) {
			activeSelection = savedInstanceState.getInt("active_selection", -1);
		}
	}
	
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("active_selection", queueAdapter.getSelectedPosition());
	}
	
	@Override protected void onStateReady(Lifecycle lifecycle) {
		queueAdapter.selectListeners.subscribe(lifecycle, new PairCallback<Integer, QueueEntry>() { @Override public void onPair(Integer position, QueueEntry item) {
			// In single-pane mode a queue opens only when it has notifications, so a count of 0
			// keeps the list pane in place; dual-pane mode always loads the queue.
			if(isDualPane() || queueAdapter.getNotificationCount(item) > 0) {
				sessionAdapter.setQueue(item.getId());
				showDetailPane();
			}
		}});
	}

	/**
	 * Queue position to reselect on resume, or -1 for none.
	 */
	private int activeSelection = -1;
}
