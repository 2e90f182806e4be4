package com.lantarex.android.ui.login;

/**
 * Receives check events from HostCheckerView in start-then-result order.
 */
public interface HostCheckerListener<QueryResponse> {
    // Called with the latest query response, or null if there is none,
    // once the view state has been updated.
    void onQueryResult(QueryResponse result);

    // Called before the query task is started.
    void onQueryStarted();
}
