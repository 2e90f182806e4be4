/*
 * Builds a folder action whose children come from decoding its items value into a fresh ItemList.
 * That list may in turn create nested folders, so a whole tree is built when the outer folder is
 * constructed.
 */
package app.session.model;

import app.util.PropertyMap;
import app.util.StringCodec;

/**
 * A special action that groups others; its "items" value is the encoded map of its children.
 */
public class FolderItem extends Item {
    public static final String ITEMS = "items";

    private ItemList children = new ItemList();

    public FolderItem(String id, PropertyMap values) {
        super(id, values);
        // Children are decoded once, here. Later changes to the values map do not rebuild them.
        children.replace(StringCodec.decodeMap(values.get(ITEMS)));
    }

    public ItemList getChildren() {
        return children;
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
