/*
 * Shows the items of a ConferenceRegistry in a single-choice ListView and tracks one selected
 * position. The constructor loads the registry and subscribes to its added and removed events for
 * the given lifecycle owner, so any change reloads the whole list. It then installs this object as
 * the list's adapter and click listener. A tap goes through selectPosition, which fires
 * deselectListeners for the old position, moves the highlight, stores the new position and fires
 * selectListeners. getView repaints rows as they are bound.
 */
package com.lantarex.android.ui.lists;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.conference.Conference;
import app.conference.ConferenceRegistry;
import app.util.events.ChangeNotifier2;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;
import com.lantarex.android.ui.AttrRes;

import java.util.Collection;

public class SelectableListAdapter<T extends Conference> extends ArrayAdapter<T> implements AdapterView.OnItemClickListener {

    private ConferenceRegistry<T> dataSource;
    private ListView listView;
    /**
     * Index into the adapter's items, -1 when nothing is selected; reloadItems keeps it by index
     * rather than by item.
     */
    private int selectedPosition = -1;
    private int highlightColor;

    public ChangeNotifier2<Integer, T> selectListeners = new ChangeNotifier2();
    public ChangeNotifier2<Integer, T> deselectListeners = new ChangeNotifier2();

    public SelectableListAdapter(Context context, Lifecycle owner, ListView listView, ConferenceRegistry<T> dataSource) {
        // Falls back to the platform's one-line text row layout.
        this(context, owner, listView, android.R.layout.simple_list_item_1, dataSource);
    }

    public SelectableListAdapter(Context context, Lifecycle owner, ListView listView, int resource, ConferenceRegistry<T> dataSource) {
        super(context, resource);
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(AttrRes.colorControlHighlight, tv, true);
        highlightColor = tv.data;
        this.listView = listView;
        this.dataSource = dataSource;

        // Both events trigger a full reload rather than an in-place update, whichever item
        // changed.
        this.dataSource.addedEvent.subscribe(owner, new ValueCallback<T>() {
            @Override
            public void onValue(T value) {
                reloadItems();
            }
        });

        this.dataSource.removedEvent.subscribe(owner, new ValueCallback<T>() {
            @Override
            public void onValue(T value) {
                reloadItems();
            }
        });

        this.reloadItems();

        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(this);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectItem(int position) {
        this.selectPosition(position);
    }

    private void selectPosition(int position) {
        int count = this.dataSource.size();
        // Bounds come from the registry's size, not getCount; an out-of-range position is ignored
        // and the selection stays as it was.
        if (position < 0 || position >= count) {
            return;
        }

        // deselect old position
        if (selectedPosition != -1) {
            // Selecting the row that is already selected also runs this: with position 2 selected,
            // selecting 2 again fires deselect for 2 and then select for 2.
            deselectListeners.fire(selectedPosition, getItem(selectedPosition));

            View view = getVisibleItemView(selectedPosition);
            if (view != null) {
                this.applyHighlight(false, view);
            }
        }

        // select new position
        View view = getVisibleItemView(position);
        if (view != null) {
            this.applyHighlight(true, view);
        }
        // Stored before selectListeners fire, so listeners that read getSelectedPosition see the
        // new value.
        selectedPosition = position;

        selectListeners.fire(position, getItem(position));
    }

    // returns null if position is not visible
    public View getVisibleItemView(int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return null;
        }
        // For example, with row 10 first on screen, position 12 is the list's child 2.
        return listView.getChildAt(position - firstVisiblePosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row takes the highlight of the position it shows now.
        View view = super.getView(position, convertView, parent);
        applyHighlight(position == selectedPosition, view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectItem(position);
    }

    /**
     * view must not be null; callers pass only views that getVisibleItemView found or that getView
     * produced.
     */
    public void applyHighlight(boolean selected, View view) {
        if (selected) {
            view.setBackgroundColor(highlightColor);
        } else {
            view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }
    }

    public void reloadItems() {
        Collection<T> items = dataSource.getAll();
        this.clear();
        for (T item : items) {
            this.add(item);
        }
        // If the registry shrinks, e.g. from 5 items to 3 with position 4 selected, the selection
        // resets to -1 without firing deselectListeners. A lower index is kept even if a different
        // item now sits there.
        if (selectedPosition >= getCount()) {
            selectedPosition = -1;
        }
        this.notifyDataSetChanged();
    }
}
