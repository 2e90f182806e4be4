/*
 * Keeps a count for each item's object id and rewrites the text of each row the base adapter
 * returns. setNotificationCount stores a count and asks for a redraw; getView reads the count back
 * while building each row.
 */
package com.lantarex.android.ui.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.conference.Conference;
import app.conference.ConferenceRegistry;
import app.util.ByteArray;
import app.util.events.Lifecycle;

import java.util.HashMap;
import java.util.Map;

/**
 * SelectableListAdapter whose rows show a count next to the item's name, for example the sessions
 * waiting in a queue or the unread messages of a team. A count of 0 shows the name alone.
 */
public class NotifyingListAdapter<T extends Conference> extends SelectableListAdapter<T> {

    /**
     * Keyed by object id, because the registry reload puts new item objects into the list.
     */
    private Map<ByteArray, Integer> counts = new HashMap<ByteArray, Integer>();

    public NotifyingListAdapter(Context context, Lifecycle owner, ListView listView, ConferenceRegistry<T> dataSource) {
        super(context, owner, listView, dataSource);
    }

    public void setNotificationCount(T item, int count) {
        // Replaces any earlier count for that id; a count of 0 keeps the entry but shows the plain
        // name.
        counts.put(item.getObjectId(), count);
        notifyDataSetChanged();
    }

    public int getNotificationCount(T item) {
        Integer count = counts.get(item.getObjectId());
        // Ids that were never set read as 0.
        return count == null ? 0 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter's row must be a TextView for this cast to hold.
        TextView view = (TextView) super.getView(position, convertView, parent);
        T item = getItem(position);
        int count = getNotificationCount(item);
        // Example: an item whose toString is Sales with a count of 3 shows Sales (3); a negative
        // count shows like 0.
        view.setText(count > 0 ? item + " (" + count + ")" : item.toString());
        return view;
    }
}
