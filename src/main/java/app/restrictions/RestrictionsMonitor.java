/*
 * Reports the app's restrictions to a listener once during construction with first true, then with
 * first false each time the restrictions-changed broadcast arrives. Every report reads a fresh
 * Bundle from the system RestrictionsManager. unregister detaches the receiver registered in the
 * constructor, so broadcasts stop only after it runs.
 */
package app.restrictions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;

public class RestrictionsMonitor {
    Context context;
    RestrictionsListener listener;
    BroadcastReceiver receiver;

    public RestrictionsMonitor(Context context, RestrictionsListener listener) {
        this.context = context;
        this.listener = listener;
        // This runs before the receiver is created, so the listener gets the initial bundle
        // synchronously, inside the constructor.
        updateRestrictions(true);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateRestrictions(false);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    private void updateRestrictions(boolean first) {
        // Fetched on every call rather than cached, so each report reflects the current
        // restrictions.
        Bundle restrictions = ((RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE)).getApplicationRestrictions();
        listener.onRestrictionsChanged(restrictions, first);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
