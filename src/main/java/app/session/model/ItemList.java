/*
 * Turns a map of encoded item values into Item or FolderItem objects keyed by action id, keeping
 * insertion order. Folders decode their own children into nested ItemLists, so
 * getSpecialActionCount walks the resulting tree recursively.
 */
package app.session.model;

import app.util.PropertyMap;
import app.util.StringCodec;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Special actions by id, in the order received. Each value of the map handed in is the encoded
 * map of one item's values; an item with an "items" value is a folder.
 */
public class ItemList {
    private LinkedHashMap<String, Item> items = new LinkedHashMap<>();

    /**
     * Adds the given items, replacing those with the same id.
     */
    public void merge(PropertyMap values) {
        // Keys are read by position, and each value is looked up by its key, then decoded into the
        // item's own values.
        for (int i = 0; i < values.size(); i++) {
            String id = values.getKey(i);
            PropertyMap itemValues = StringCodec.decodeMap(values.get(id));
            // Any non-null items value makes a folder, even one that decodes to no children.
            if (itemValues.get(FolderItem.ITEMS) != null) {
                // put on an existing id replaces the item but keeps its original position in the
                // LinkedHashMap.
                items.put(id, new FolderItem(id, itemValues));
            } else {
                items.put(id, new Item(id, itemValues));
            }
        }
    }

    public void replace(PropertyMap values) {
        // Clearing first drops ids absent from the new values, which merge alone would keep.
        items.clear();
        merge(values);
    }

    public Collection<Item> getItems() {
        return items.values();
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Counts the actions that can be picked, inside folders too.
     */
    public int getSpecialActionCount() {
        // Example: one plain item plus a folder holding two plain items gives 1 + 2 = 3; folders
        // themselves are never counted, and an empty folder adds 0.
        int count = 0;
        for (Item item : items.values()) {
            if (item.isFolder()) {
                count += ((FolderItem) item).getChildren().getSpecialActionCount();
            } else {
                count++;
            }
        }
        return count;
    }
}
