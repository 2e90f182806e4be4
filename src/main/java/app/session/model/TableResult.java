/*
 * Holds a category's id, name, kind and parent, plus a grid of cells that stays null until package
 * code calls setData and goes back to null on clearData. The kind string chosen at construction
 * drives isText, isTable and isList. The row and column counts read that grid and answer 0 without
 * it, so callers check hasData before reading cells.
 */
package app.session.model;

import app.conference.Conference;
import app.util.ByteArray;

import java.util.List;

/**
 * One system information category of a session. It sits under the category given at
 * construction (the empty id for a top-level one) and holds its data once requested: a single
 * cell for "text", rows of cells for "table" (first row the header) and "list" (first column
 * the names).
 */
public class TableResult extends Conference {
    /**
     * Compared by exact string equality, so a kind other than "text", "table" or "list" makes all
     * three checks false.
     */
    private String type;
    private ByteArray category;
    /**
     * Null means not requested or cleared; hasData and getRowCount both key off this.
     */
    private List<List<String>> data;

    public TableResult(ByteArray key, String name, String type, ByteArray category) {
        super(key, name);
        this.type = type;
        this.category = category;
    }

    /**
     * The id its data is requested by.
     */
    public ByteArray getTableId() {
        return getObjectId();
    }

    ByteArray getCategory() {
        return category;
    }

    /**
     * Package-private, so only code in this package fills the grid; the list is kept as given, not
     * copied.
     */
    void setData(List<List<String>> data) {
        this.data = data;
    }

    public void clearData() {
        data = null;
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean isText() {
        return "text".equals(type);
    }

    public boolean isTable() {
        return "table".equals(type);
    }

    public boolean isList() {
        return "list".equals(type);
    }

    public int getRowCount() {
        return data == null ? 0 : data.size();
    }

    public int getColumnCount() {
        // The width of the first row stands for all rows; for example a header of 3 cells gives 3
        // even if a later row is shorter.
        return getRowCount() == 0 ? 0 : data.get(0).size();
    }

    /**
     * Needs data set and both indexes in range; otherwise the list access throws.
     */
    public String getCell(int row, int column) {
        return data.get(row).get(column);
    }
}
