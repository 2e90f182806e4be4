/*
 * Presents a session's items in an expandable list and reports each pick to one
 * ItemSelectListener. The constructor subscribes to the base adapter's expandCallbacks and
 * childClickCallbacks for as long as the given Lifecycle runs. Only then does it load the items,
 * so both subscriptions are in place before any row is shown. A pick is either a group event on a
 * group that getChildrenCount reports as childless, or a click on a child row. getChild and the
 * two view factories turn list positions into Items and rows.
 */
package com.lantarex.android.rep.ui.session;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.session.model.FolderItem;
import app.session.model.Item;
import app.session.model.ThinSession;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.PairCallback;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.lists.ExpandableSelectAdapter;
import com.lantarex.android.ui.lists.ListItemView;
import com.lantarex.android.ui.lists.SubItemView;

/**
 * Shows the session's items as groups. A folder item's children become that group's child rows,
 * and any other item is a group with no children.
 */
public class SpecialActionsAdapter extends ExpandableSelectAdapter<Item> {
    /**
     * Read in the constructor; the groups are built from its detail's items at that moment.
     */
    private ThinSession session;
    /**
     * Receives every pick from both subscriptions.
     */
    private ItemSelectListener listener;


    public SpecialActionsAdapter(SessionActivity ctx, ItemSelectListener listener, Lifecycle lifecycle, ExpandableListView list) {
        super(ctx, list);
        this.listener = listener;

        // Items are taken from the session once, when the adapter is built.
        session = ctx.getSession();

        // The second argument is the group position; the view argument is not used.
        expandCallbacks.subscribe(lifecycle, new PairCallback<View, Integer>() {
            @Override
            public void onPair(View first, Integer second) {
                // A folder whose child list is empty also counts 0 here, so it is selected like a
                // plain item.
                Item item = (Item) getGroup(second);
                // only leaf groups are selected directly
                if (getChildrenCount(second) == 0) {
                    SpecialActionsAdapter.this.listener.onItemSelected(item);
                }
            }
        });
        // second is the group position and third the child position within that group.
        childClickCallbacks.subscribe(lifecycle, new Listener3<View, Integer, Integer>() {
            @Override
            public void onEvent(View first, Integer second, Integer third) {
                // Children exist only under folder groups, so every child click selects an item.
                Item item = (Item) getChild(second, third);
                SpecialActionsAdapter.this.listener.onItemSelected(item);
            }
        });

        // Runs last, after both subscriptions exist.
        addItems(session.getDetail().getItems());
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // This cast holds only for folder groups. The list asks for children only where
        // getChildrenCount is above 0, and that count is 0 for every non-folder.
        FolderItem parent = (FolderItem)this.getGroup(groupPosition);
        // childPosition must be below this group's child count, or the array index throws.
        return parent.getChildren().getItems().toArray()[childPosition];

    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Called for every group, folder or not, so no cast happens before the isFolder check.
        Item item = (Item) getGroup(groupPosition);
        if (!item.isFolder()) {
            return 0;
        }
        // An item whose isFolder returns true is taken to be a FolderItem. The count comes from
        // the children collection's getCount, while getChild indexes an array built from the same
        // collection.
        return ((FolderItem)item).getChildren().getCount();
    }

    @Override
    public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Item item = (Item) getGroup(groupPosition);
        ListItemView<Item> g = null;
        // With no row to recycle, a new one is built for this item.
        if (convertView == null) {
            g = new ListItemView<Item>(context, item);
        } else {
            // Recycled views are assumed to be ones this method made. A view of another type would
            // fail this cast.
            g = (ListItemView<Item>) convertView;
            g.setItem(item);
        }
        return g;
    }

    @Override
    public View createChildView(int groupPosition, int childPosition, boolean isLastChild,  View convertView, ViewGroup parentView) {
        Item item = (Item) getChild(groupPosition, childPosition);
        SubItemView<Item> g = null;
        if (convertView == null) {
            g = new SubItemView<Item>(context, item);
        } else {
            // The same rule applies to child rows: convertView must be a SubItemView.
            g = (SubItemView<Item>) convertView;
            g.setItem(item);
        }
        return g;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false would make the list treat children as disabled, and child clicks would
        // then not be delivered.
        return true;
    }

    /**
     * One callback for picks from leaf groups and child rows alike.
     */
    public static interface ItemSelectListener {
        void onItemSelected(Item value);
    }

}
