/*
 * Inflates a NavigationTitleToolbar from code, with an AttributeSet that carries R.attr.title. It
 * checks that some visible TextView in the toolbar's tree shows exactly that text.
 */
package com.lantarex.android.ui.navigation;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;

import com.lantarex.thinrep.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.AppHarness;

/** The toolbar inflated with a title attribute (the app's layout gives none, so no job reaches it). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTitleToolbarTest {
    @Test
    public void aTitleFromTheLayoutShowsInTheTitleView() {
        NavigationTitleToolbar toolbar = new NavigationTitleToolbar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Jane Doe").build());
        // findText skips any subtree that is not VISIBLE and matches the full text, so a hidden or
        // altered title fails the check.
        assertNotNull(AppHarness.findText(toolbar, "Jane Doe"));
    }
}
