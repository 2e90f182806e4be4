/*
 * Backs an expandable list whose child rows are the store's results for each group's object id,
 * and marks with a refresh button those child rows whose id matches the session's summary result.
 * The summary is read when the adapter is built if the store is already complete, and otherwise
 * once the store's startSignal fires; setExpandedGroup then redraws the list. Each child view that
 * is bound gets the shared clickListener subscribed to its clickHandler, so every child click
 * reaches childClicks with that row's TableResult.
 */
package app.output;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.session.model.TableResult;
import app.session.model.ThinSession;
import app.session.model.ResultSetStore;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.ui.lists.ExpandableSelectAdapter;
import com.lantarex.android.ui.lists.ListItemView;
import com.lantarex.android.ui.lists.SubItemButtonView;

/**
 * Groups come from the superclass. Children are the stored results under each group's object id.
 * Child clicks are relayed through childClicks.
 */
public class GroupedListAdapter extends ExpandableSelectAdapter<TableResult>
{
	private ThinSession session;
	private Lifecycle eventSource;
	private ResultSetStore sessionState;
	/**
	 * Subscribers receive the TableResult of the child row whose clickHandler fired.
	 */
	public ValueNotifier<TableResult> childClicks = new ValueNotifier<TableResult>();
	/**
	 * Null until the summary is known; while null every child row's button stays invisible.
	 */
	private TableResult expandedGroup; 

	public GroupedListAdapter(Context ctx, Lifecycle eventSource, ExpandableListView listView, ThinSession session)
	{
		super(ctx, listView);
		this.eventSource = eventSource;
		this.session = session;
		sessionState = this.session.getResultSets();
		// Reading the summary before the store is complete is avoided by deferring to startSignal,
		// a subscription tied to eventSource.
		if (sessionState.isComplete())
		{
			setExpandedGroup(sessionState.getSummary().getValue());
		}
		else
		{
			sessionState.startSignal.subscribe(eventSource, new VoidCallback()
			{
				@Override
				public void invoke()
				{
					setExpandedGroup(sessionState.getSummary().getValue());
				}
			});
		}
	}
	
	/**
	 * One listener shared by every child view; it ignores the view and forwards only the item.
	 */
	private PairCallback<View,TableResult> clickListener = new PairCallback<View,TableResult>()
	{
		@Override
		public void onPair(View subItemView, TableResult item)
		{
			childClicks.fire(item);
		}
	};

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		TableResult group = (TableResult) getGroup(groupPosition);
		// The group's items are copied to an array on each call and indexed in iteration order, so
		// childPosition must be below getChildrenCount for the same group.
		return sessionState.getResultsFor(group.getObjectId()).getItems().toArray()[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		TableResult group = (TableResult) getGroup(groupPosition);
		return sessionState.getResultsFor(group.getObjectId()).size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition)
	{
		super.onGroupExpanded(groupPosition);
		// An expansion keeps the choice, so the chosen child shows its refresh button in any group.
	}
	
	public void setExpandedGroup(TableResult group)
	{
		expandedGroup = group;		
		// Rebinding the visible rows makes createChildView reapply button visibility for the new
		// summary.
		notifyDataSetChanged();
	}

	@Override
	public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		TableResult item = (TableResult) getGroup(groupPosition);
		ListItemView<TableResult> itemView;
		if (convertView == null)
		{
			itemView = new ListItemView<TableResult>(context, item);
		}
		else
		{
			// Recycled group views are assumed to be ListItemView instances made by an earlier
			// call here.
			itemView = (ListItemView<TableResult>) convertView;
			itemView.setItem(item);
		}
		return itemView;
	}

	@Override
	public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		TableResult item = (TableResult) getChild(groupPosition, childPosition);
		SubItemButtonView<TableResult> subItemView;
		if (convertView == null)
		{
			subItemView = new RefreshItemView(context, session, item);
		}
		else
		{
			// Recycled child views are assumed to be RefreshItemView instances created above.
			subItemView = (RefreshItemView) convertView;
			subItemView.setItem(item);
		}
		// Matching is by id, not by group: if the summary has id X, a child with id X shows the
		// button in whichever group it appears, while others get INVISIBLE, which keeps their
		// layout space.
		if (expandedGroup != null && expandedGroup.hasSameId(item))
		{
			subItemView.getButton().setVisibility(View.VISIBLE);
			// Enabled state is taken from capSysInfo only when the row is bound, and changes only
			// when the row is bound again.
			subItemView.getButton().setEnabled(session.getHostModel().capSysInfo.getValue());
		}
		else
		{
			subItemView.getButton().setVisibility(View.INVISIBLE);
		}
		// Dropping this eventSource's earlier subscription first keeps a recycled view from
		// stacking clickListener once per bind.
		subItemView.clickHandler.unsubscribe(eventSource);
		subItemView.clickHandler.subscribe(eventSource, clickListener);
		return subItemView;
	}
}
