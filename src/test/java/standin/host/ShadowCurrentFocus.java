/*
 * Makes Activity.getCurrentFocus fall back to the view focused in the activity's window when no
 * test has set one, so code that shows or hides the soft keyboard for the focused view finds that
 * view.
 */
package standin.host;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * A stand-in for the focus an activity reports: under Robolectric, Activity.getCurrentFocus() gives
 * only a view a test set (setCurrentFocus), else null, so an app that asks for the focused view (to
 * show or hide the soft keyboard for it) finds none. With this shadow it is the view that has the
 * focus in the activity's window, as on a device. Applied with
 * {@code @Config(shadows = ShadowCurrentFocus.class)}.
 */
@Implements(Activity.class)
public class ShadowCurrentFocus extends ShadowActivity {
    @Override
    @Implementation
    protected View getCurrentFocus() {
        // A view a test set explicitly still takes precedence over the window's focus.
        View set = super.getCurrentFocus();
        Window window = realActivity.getWindow();
        // With no window there is nothing to ask, so the set value, here null, is returned.
        return set != null || window == null ? set : window.getCurrentFocus();
    }
}
