/*
 * Receives the application restrictions bundle, flagged true for the initial report.
 */
package app.restrictions;

import android.os.Bundle;

public interface RestrictionsListener {
    void onRestrictionsChanged(Bundle newRestrictions, boolean first);
}
