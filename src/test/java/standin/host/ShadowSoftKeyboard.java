/*
 * Shrinks the display's reported rectangle by a fixed keyboard height while Robolectric's
 * InputMethodManager shadow reports the soft keyboard visible. isShown reads that state, and
 * getRectSize starts from the default display's full size before subtracting.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;

/**
 * A stand-in for the soft keyboard covering the window: under Robolectric, a window's visible frame
 * (View.getWindowVisibleDisplayFrame) is always the display's size (Display.getRectSize), so an app
 * that measures it never sees a keyboard. With this shadow, while the app has the keyboard shown
 * (InputMethodManager), its bottom {@link #HEIGHT} pixels are covered; AppHarness lays the window out
 * again when that changes.
 * Applied with {@code @Config(shadows = ShadowSoftKeyboard.class)}.
 */
@Implements(Display.class)
public class ShadowSoftKeyboard extends ShadowDisplay {
    /** The keyboard's height in pixels. */
    public static final int HEIGHT = 200;

    /** True while the app has the soft keyboard shown. */
    public static boolean isShown() {
        // The manager is looked up on every call, so the answer follows the current keyboard
        // state.
        InputMethodManager manager = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        return shadowOf(manager).isSoftInputVisible();
    }

    @Implementation
    protected void getRectSize(Rect outRect) {
        Point size = new Point();
        // The size comes from the default display, whichever Display instance is being asked.
        ShadowDisplay.getDefaultDisplay().getSize(size);
        outRect.set(0, 0, size.x, size.y);
        if (isShown()) {
            // For example, an 800-pixel-high display reads as 600 pixels high while the keyboard
            // shows.
            outRect.bottom -= HEIGHT;
        }
    }
}
