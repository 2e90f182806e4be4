/*
 * Tracks one system-information request through its states and holds the received category tables
 * by id in arrival order. start resets the store and marks it pending. add collects categories,
 * flush marks the request running and complete and computes the summary, and refuse ends it
 * without data; each step fires the notifiers screens listen to. Categories form a tree through
 * each table's category id, and getResultsFor and resetCategory walk it one level at a time.
 */
package app.session.model;

import app.environment.ValueState;
import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The system information of one session. start() asks for it (pending); categories then arrive
 * one by one, and the category flush completes the list (running). The summary is the first
 * category below the top level, or the first one when all are top-level.
 */
public class ResultSetStore {
    private LinkedHashMap<ByteArray, TableResult> tables = new LinkedHashMap<>();
    private boolean pending = false;
    private boolean running = false;
    private boolean complete = false;
    private boolean refused = false;
    /**
     * With no default value, the summary reads null until flush finds one, and drop resets it to
     * null.
     */
    private ValueState<TableResult> summary = new ValueState<TableResult>() {
        @Override
        protected void initOptions() {
        }

        @Override
        protected TableResult defaultValue() {
            return null;
        }
    };

    public ChangeNotifier startSignal = new ChangeNotifier();
    public ChangeNotifier resultsChanged = new ChangeNotifier();
    public ChangeNotifier resultsFinished = new ChangeNotifier();
    public ValueNotifier<TableResult> resultsByTable = new ValueNotifier<>();

    public void start() {
        // drop resets tables, running, complete and the summary but not refused, so refused is
        // cleared here explicitly.
        drop();
        pending = true;
        refused = false;
        resultsChanged.fire();
    }

    public void add(TableResult table) {
        // A table whose id is already stored is replaced and keeps its original position.
        tables.put(table.getObjectId(), table);
        resultsChanged.fire();
    }

    /**
     * The list of categories is complete.
     */
    public void flush() {
        // The flags and summary are set before any notifier fires, so every listener reads the
        // finished state; startSignal fires first, then resultsChanged, then resultsFinished.
        pending = false;
        running = true;
        complete = true;
        summary.setValue(findSummary());
        startSignal.fire();
        resultsChanged.fire();
        resultsFinished.fire();
    }

    /**
     * The host refused the request.
     */
    public void refuse() {
        // Stored tables and the running and complete flags are left untouched, and only
        // resultsFinished fires.
        pending = false;
        refused = true;
        resultsFinished.fire();
    }

    public void clear() {
        drop();
        resultsChanged.fire();
    }

    /**
     * Drops the categories under the given one; the host sends them again.
     */
    public void resetCategory(ByteArray categoryId) {
        // Loops over a copy because entries are removed during the loop. Only direct children of
        // categoryId are dropped; deeper levels stay.
        for (TableResult table : new ArrayList<TableResult>(tables.values())) {
            if (table.getCategory().equals(categoryId)) {
                tables.remove(table.getObjectId());
            }
        }
        resultsChanged.fire();
    }

    /**
     * Data for an unknown category is dropped.
     */
    public void setData(ByteArray tableId, List<List<String>> data) {
        TableResult table = tables.get(tableId);
        // An unknown id stores nothing and fires nothing.
        if (table != null) {
            table.setData(data);
            resultsByTable.fire(table);
        }
    }

    /**
     * The categories directly under the given one; the empty id gives the top level.
     */
    public TableList getResultsFor(ByteArray categoryId) {
        TableList results = new TableList();
        // Keeps arrival order, and a category with no children gives an empty list rather than
        // null.
        for (TableResult table : tables.values()) {
            if (table.getCategory().equals(categoryId)) {
                results.add(table);
            }
        }
        return results;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The host refused the last request.
     */
    public boolean isRefused() {
        return refused;
    }

    public boolean isComplete() {
        return complete;
    }

    public ValueState<TableResult> getSummary() {
        return summary;
    }

    private void drop() {
        tables.clear();
        running = false;
        complete = false;
        summary.setValue(null);
    }

    /**
     * Example: tables A (top level), B (under A), then C; A is remembered as first, and B is
     * returned as soon as it is seen. With only top-level A and C the result is A, and with no
     * tables it is null.
     */
    private TableResult findSummary() {
        TableResult first = null;
        for (TableResult table : tables.values()) {
            if (table.getCategory().size() != 0) {
                return table;
            }
            if (first == null) {
                first = table;
            }
        }
        return first;
    }
}
