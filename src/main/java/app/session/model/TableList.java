/*
 * Exposes the TableResult entries held by the ConferenceRegistry base; getItems simply returns
 * whatever getAll() yields.
 */
package app.session.model;

import app.conference.ConferenceRegistry;

import java.util.Collection;

/**
 * The categories under one category.
 */
public class TableList extends ConferenceRegistry<TableResult> {

    public Collection<TableResult> getItems() {
        return getAll();
    }
}
