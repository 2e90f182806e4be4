/*
 * Presents a list of Conference items in an ExpandableListView in which each item is a group with
 * exactly one child row, and keeps at most one group expanded and selected at a time. The
 * constructor makes this object the list's adapter and child-click listener. The list routes its
 * expand and collapse calls back through onGroupExpanded and onGroupCollapsed, which update
 * selectedGroup, repaint the visible header and fire the public callbacks. Expanding a group first
 * collapses the previously selected one. Subclasses supply the row views, and every header and
 * child row gets its background set here from the selection state.
 */
package com.lantarex.android.ui.lists;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import app.conference.Conference;
import app.util.events.ChangeNotifier2;
import app.util.events.ChangeNotifier3;
import com.lantarex.android.ui.AttrRes;

import java.util.Collection;
import java.util.Vector;

public abstract class ExpandableSelectAdapter<T extends Conference> extends BaseExpandableListAdapter {

	protected Context context;
	private ExpandableListView listView;
	private Vector<T> items = new Vector<T>();
    /**
     * -1 means no selection; otherwise an index into items, which removeItem and clearItems keep
     * in step as items leave.
     */
    protected int selectedGroup = -1;
    protected int selectedChild = -1;
    /**
     * Resolved once from the theme and reused for every highlighted row.
     */
    private int highlightColor;

    /**
     * This and collapseCallbacks fire with the group's header view, or null when that header is
     * scrolled off screen, and the group position.
     */
    public ChangeNotifier2<View, Integer> expandCallbacks = new ChangeNotifier2<>();
    public ChangeNotifier2<View, Integer> collapseCallbacks = new ChangeNotifier2<>();
    /**
     * Fires with the clicked row's view and its group and child positions.
     */
    public ChangeNotifier3<View, Integer, Integer> childClickCallbacks = new ChangeNotifier3<>();

    // Callbacks respond to tapping a child in the list
	public ExpandableSelectAdapter(Context context, final ExpandableListView listView) {
        TypedValue tv = new TypedValue();
        // With resolveRefs true, theme references are followed, and tv.data is then used directly
        // as the color.
        context.getTheme().resolveAttribute(AttrRes.colorControlHighlight, tv, true);
        highlightColor = tv.data;

        this.context = context;
		this.listView = listView;
		this.listView.setAdapter(this);
		this.listView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		this.listView.setGroupIndicator(null);
		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Stored before the callbacks fire so listeners that read getSelectedGroup or
                // getSelectedChild see the clicked row; returning true tells the list the click is
                // handled.
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                childClickCallbacks.fire(view, groupPosition, childPosition);
                return true;
            }
        });
	}
    /**
     * Only stores the indices; nothing is expanded or repainted until rows are bound again.
     */
    public void setSelectedPosition(int group, int child) {
        selectedGroup = group;
        selectedChild = child;
    }

	public ExpandableListView getListView() {
		return listView;
	}
	
	public abstract View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
	public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent);


	public Vector<T> getItems() {
		return items;
	}

    /**
     * Returns null when nothing is selected or when selectedGroup no longer falls inside items.
     */
    public T getSelectedItem() {
        if (selectedGroup == -1) {
            return null;
        }

        if (selectedGroup >= items.size()) {
            return null;
        }

        return items.get(selectedGroup);
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public int getSelectedChild() { return selectedChild; }

    /**
     * A group's single child stands for the same item, so the lookup returns the group's item and
     * ignores childPosition.
     */
    @Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Every group has exactly one child row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		View view = createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // Unless a subclass overrides isChildSelectable, it returns false here, so child rows are
        // drawn with a transparent background.
        boolean selected = isChildSelectable(groupPosition, childPosition) && this.selectedGroup == groupPosition && this.selectedChild == childPosition;
		this.applyHighlight(selected, view);
		return view;        
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		View view = createGroupView(groupPosition, isExpanded, convertView, parent);
		// Headers are highlighted by group alone; selectedChild plays no part.
		this.applyHighlight(this.selectedGroup == groupPosition, view);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, which shift when removeItem drops an earlier item.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The selection is cleared only when the collapsing group is the selected one, but any
		// collapse resets selectedChild.
		if (selectedGroup == groupPosition) {
			selectedGroup = -1;
		}
        selectedChild = -1;
        View view = getVisibleGroupView(groupPosition);
        applyHighlight(false, view);
        collapseCallbacks.fire(view, groupPosition);
    }
	
	@Override
	public void onGroupExpanded(int groupPosition) {
        selectedChild = -1;
		// The previous group is collapsed through the list, which calls onGroupCollapsed for it:
		// that clears selectedGroup, unhighlights its header and fires collapseCallbacks before
		// this group becomes selected. For example, with group 2 expanded, expanding group 5 fires
		// collapse for 2 and then expand for 5.
		if (selectedGroup != -1) {
			listView.collapseGroup(selectedGroup);
		}
		selectedGroup = groupPosition;
        View view = getVisibleGroupView(groupPosition);
        applyHighlight(true, view);
        expandCallbacks.fire(view, groupPosition);
	}

	public void removeItem(T item) {
		int index = items.indexOf(item);
		if (index >= 0) {
			// Collapsing before removal lets collapse handling see the item at its old index and
			// reset selectedGroup to -1. A selected group below the item is expanded again one row
			// up, where its item moves (the list keeps expanded groups by index).
			int selected = selectedGroup;
			if (index <= selected) {
				listView.collapseGroup(selected);
			}
			items.remove(item);
			notifyDataSetChanged();
			// For example, with groups 0 to 4 and group 3 selected, removing group 1 collapses 3,
			// drops the item and expands group 2, whose onGroupExpanded makes 2 the selected
			// group. Removing group 3 itself leaves the selection at -1.
			if (index < selected) {
				listView.expandGroup(selected - 1);
			}
		}
	}

	public void clearItems() {
		// Collapsing first lets onGroupCollapsed run while its item still exists and clear the
		// header highlight; the resets below then cover selectedChild as well.
		if (selectedGroup != -1) {
			listView.collapseGroup(selectedGroup);
		}
		items.clear();
        selectedGroup = -1;
        selectedChild = -1;
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		// Appending leaves existing indices unchanged, so the current selection stays valid.
		items.add(item);
		notifyDataSetChanged();
	}

    public void addItems(Collection<T> items) {
        for (T item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    private void applyHighlight(boolean selected, View view) {
        // Headers scrolled off screen arrive here as null; getGroupView repaints them when they
        // are bound.
        if (view == null) {
            return;
        }
        if (selected) {
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    // returns null if view is not a visible group index
    public View getVisibleGroupView(int groupPosition) {
        // The list's rows count the children of expanded groups too.
        int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // For example, if group 0 is expanded with its one child, group 1 sits at row 2; if only
        // rows 3 to 10 are on screen, a group at row 12 yields null.
        if (flatPosition < firstVisiblePosition || flatPosition > lastVisiblePosition) {
            return null;
        }
        // Converts to a child index relative to the first visible row. For example, if the first
        // visible row is 3, row 5 maps to child 2.
        return listView.getChildAt(flatPosition - firstVisiblePosition);
    }
}
