/*
 * Feeds an expandable list whose groups are queue entries and whose children are labeled device
 * entries, looked up by the group's object id in the given map. Clicking a child marks it as the
 * single selected entry and redraws the list. Only the selected row then shows its button,
 * captioned with the entry's label. Clicks reported by a row's ShareListItem handler are forwarded
 * through selectionEvents. All subscriptions are tied to the lifecycle passed in by the caller.
 */
package app.session.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.client.rpc.AccountRequests;
import app.conference.ConferenceRegistry;
import app.session.model.DeviceEntry;
import app.session.model.DeviceList;
import app.session.model.QueueEntry;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.Listener3;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.lists.ExpandableSelectAdapter;
import com.lantarex.android.ui.lists.ListItemView;

import java.util.LinkedHashMap;

public class ParticipantAdapter extends ExpandableSelectAdapter<QueueEntry>
{
	private AccountRequests controller;
	private Lifecycle disposables;
	private DeviceEntry selected;
	/**
	 * Must hold an entry for every group's object id, or get returns null and the child lookups
	 * fail; each DeviceList's iteration order decides child positions.
	 */
	private LinkedHashMap<ByteArray, DeviceList> childrenByGroup;
	private ThinSession session;

	/**
	 * Fires with the device entry whose row handler was clicked.
	 */
	public ValueNotifier<DeviceEntry> selectionEvents = new ValueNotifier<DeviceEntry>();
	private PairCallback<View, DeviceEntry> selectionListener = new PairCallback<View, DeviceEntry>()
	{
		@Override
		public void onPair(View view, DeviceEntry item)
		{
			selectionEvents.fire(item);
		}
	};

	public ParticipantAdapter(SessionActivity parent, Lifecycle lifecycle, ExpandableListView list, ConferenceRegistry<QueueEntry> items, LinkedHashMap<ByteArray, DeviceList> computersByGroup)
	{
		super(parent, list);
		controller = parent.getServer().getAccountRequests();
		disposables = lifecycle;
		childrenByGroup = computersByGroup;
		session = parent.getSession();
		childClickCallbacks.subscribe(disposables, new Listener3<View, Integer, Integer>()
		{
			@Override
			public void onEvent(View view, Integer groupPosition, Integer childPosition)
			{
				DeviceEntry selectedChild = (DeviceEntry)getChild(groupPosition, childPosition);
				selectChild(selectedChild);
			}
		});
		addItems(items.getAll());
	}

	public void selectChild(DeviceEntry selectedChild)
	{
		// Only one entry is remembered at a time; notifyDataSetChanged rebinds the visible rows so
		// the button moves to the new selection.
		selected = selectedChild;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		QueueEntry group = (QueueEntry)getGroup(groupPosition);
		// Copies the entries into a new array on each call, so positions follow the collection's
		// iteration order; a position past size() throws ArrayIndexOutOfBoundsException.
		return childrenByGroup.get(group.getObjectId()).getEntries().toArray()[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are unique only within a group; for example, the first child of every group has id
		// 0.
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		QueueEntry group = (QueueEntry)getGroup(groupPosition);
		return childrenByGroup.get(group.getObjectId()).size();
	}

	@Override
	public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view = null;
		// Children must be LabeledEntry instances, because the button caption comes from getLabel.
		LabeledEntry item = (LabeledEntry)getChild(groupPosition, childPosition);
		if (convertView == null)
		{
			// The click subscription is made only when a view is created, so a recycled view keeps
			// its single subscription and is simply rebound to the new item.
			view = new ShareListItem(context, controller, session, item);
			((ShareListItem)view).clickHandler.subscribe(disposables, selectionListener);
		}
		else
		{
			view = convertView;
			((ShareListItem)view).setItem(item);
		}
		// INVISIBLE rather than GONE keeps the button's layout space on rows that are not
		// selected.
		if (selected != null && selected.isSameAs(item))
		{
			((ShareListItem)view).getButton().setText(item.getLabel());
			((ShareListItem)view).getButton().setVisibility(View.VISIBLE);
		}
		else
		{
			((ShareListItem)view).getButton().setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = null;
		QueueEntry item = (QueueEntry)getGroup(groupPosition);
		if (convertView == null)
		{
			view = new ListItemView<QueueEntry>(context, item);
		}
		else
		{
			view = convertView;
			((ListItemView<QueueEntry>)view).setItem(item);
		}
		return view;
	}
}
