/*
 * Keeps an expandable list in step with a ListFilter's jump items. Additions, removals and bulk
 * replacements are mirrored into the adapter through subscriptions bound to the given lifecycle.
 * Each group row is a JumpItemView for one item, and its child row is a JumpStatListItem showing
 * that same item's stats. The fragment's completed and failed jump events redraw the affected row.
 * createGroupView re-shows progress for the fragment's current target, so a recycled row keeps its
 * spinner during a jump.
 */
package app.session.jump;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.conference.Conference;
import app.session.model.JumpDetails;
import app.session.model.ListFilter;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.lists.ExpandableSelectAdapter;

import java.util.Collection;
import java.util.Iterator;

/**
 * An expandable list adapter showing jump items, with their details as children.
 */
public class JumpItemListAdapter extends ExpandableSelectAdapter<JumpDetails> {

	private RepActivity activity;
	private Lifecycle lifecycle;
	private JumpFragment fragment;

	/**
	 * Shared by every group view. JumpItemView tracks its jump item here when its jump button is
	 * clicked.
	 */
	public ValueNotifier<JumpDetails> pinnedClients = new ValueNotifier<>();


	/**
	 * JumpItemListAdapter constructor.
	 *
	 * @param      activity     The activity this adapter is shown in.
	 * @param      lifecycle    The lifecycle the adapter's listeners are bound to.
	 * @param      listView     The list view that this adapter should contain.
	 * @param      items        The source of the jump items.
	 * @param      jumpFragment The fragment showing this list.
	 */
	public JumpItemListAdapter(RepActivity activity, Lifecycle lifecycle, ExpandableListView listView, ListFilter items, JumpFragment jumpFragment) {
		super(activity, listView);

		this.activity = activity;
		this.lifecycle = lifecycle;
		this.fragment = jumpFragment;

		// Each subscription is bound to the lifecycle, so the listeners end with it rather than
		// with the adapter.
		items.itemAdded.subscribe(lifecycle, new ValueCallback<JumpDetails>() {
			@Override
			public void onValue(JumpDetails client) {
				addItem(client);
			}});

		// Replaces the whole list with the given collection.
		items.itemsUpdated.subscribe(lifecycle, new ValueCallback<Collection<JumpDetails>>() {
			@Override
			public void onValue(Collection<JumpDetails> clients) {
				Iterator<JumpDetails> it = clients.iterator();
				// Clearing first means an item present both before and after ends up once, and an
				// empty collection leaves the list empty.
				clearItems();
				while (it.hasNext()) {
					addItem(it.next());
				}
			}});

		items.itemRemoved.subscribe(lifecycle, new ValueCallback<JumpDetails>() {
			@Override
			public void onValue(JumpDetails client) {
				removeItem(client);
			}});

		// Redraws the button state of the completed item's group view. The instanceof check also
		// skips a null or missing view.
		ValueCallback<JumpDetails> redraw = new ValueCallback<JumpDetails>() {
			@Override
			public void onValue(JumpDetails client) {
				// For an item that is no longer in the list, indexOf gives -1.
				View view = getVisibleGroupView(getItems().indexOf(client));
				if (view instanceof JumpItemView) {
					((JumpItemView) view).updateButtonState();
				}
			}};
		// The same callback serves both events, so success and failure redraw a row in the same
		// way.
		jumpFragment.completedEvents.subscribe(lifecycle, redraw);
		// An abandoned jump (password dialog cancelled, refused start) re-enables its row too.
		jumpFragment.failedEvents.subscribe(lifecycle, redraw);
	}


	@Override
	public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Children show the details of their group item, so childPosition does not pick the
		// content.
		JumpDetails item = (JumpDetails)getGroup(groupPosition);

		// A recycled view is cast without a check, so every child view handed back here must be a
		// JumpStatListItem.
		JumpStatListItem row = null;
		if (convertView == null) {
			// A new row is built around the group's item, and a recycled one is rebound with
			// setItem, so either way it shows the item at groupPosition.
			row = new JumpStatListItem(context, item);
		} else {
			row = (JumpStatListItem)convertView;
			row.setItem(item);
		}
		return row;
	}


	@Override
	public View createGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
		final JumpDetails pinnedClient = (JumpDetails) getGroup(position);

		JumpItemView view = null;
		if (convertView == null) {
			// Every new group view gets the adapter's single pinnedClients notifier, so all rows
			// share one pinned item.
			view = new JumpItemView(activity, lifecycle, pinnedClient, pinnedClients);
		} else {
			view = (JumpItemView)convertView;
			// A recycled row is rebound to this position's item. The existing comment below relies
			// on this call happening first.
			view.setPinnedClient(pinnedClient);
		}

		// The jump button appears only in an expanded group.
		view.setButtonsVisibility(isExpanded);

		// This must run after setPinnedClient. That call's updateButtonState hides the progress
		// bar, so the current target's progress is shown again here.
		Conference target = fragment.getTarget();
		// Matches by id through hasSameId, so a target that is a different object with the same id
		// still shows progress.
		if (target != null && target.hasSameId(pinnedClient)) {
			view.showProgress();
		}

		return view;
	}
}
