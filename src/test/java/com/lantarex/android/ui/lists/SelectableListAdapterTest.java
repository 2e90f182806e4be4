/*
 * Builds a SelectableListAdapter over a registry of two conferences and selects position 0. It
 * then checks that a single row view, recycled between positions, shows the highlight only while
 * it displays the selected position.
 */
package com.lantarex.android.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import app.conference.Conference;
import app.conference.ConferenceRegistry;
import app.util.ByteArray;
import app.util.events.Lifecycle;

import com.lantarex.thinrep.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list adapter's own rows (the app's lists use subclasses with rows of their own). */
@RunWith(RobolectricTestRunner.class)
public class SelectableListAdapterTest {
    @Test
    public void aRowShowsTheHighlightOfThePositionItShowsNow() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ConferenceRegistry<Conference> registry = new ConferenceRegistry<>();
        registry.add(new Conference(new ByteArray(new byte[] {1}), "One"));
        registry.add(new Conference(new ByteArray(new byte[] {2}), "Two"));
        ListView list = new ListView(context);
        SelectableListAdapter<Conference> adapter = new SelectableListAdapter<>(context, new Lifecycle(), list, registry);
        adapter.selectItem(0);
        View row = adapter.getView(0, null, list);
        // The cast expects the row's background to be a ColorDrawable; any other background makes
        // the test throw.
        int highlight = ((ColorDrawable) row.getBackground()).getColor();
        // The selected row must carry a colour other than 0.
        assertNotEquals(0, highlight);
        // The row is passed back as the convert view for position 1, so the adapter must clear the
        // highlight and leave colour 0.
        assertEquals(0, ((ColorDrawable) adapter.getView(1, row, list).getBackground()).getColor());
        // The same view, recycled back to position 0, must get the same colour again. This shows
        // the highlight follows the position, not the view.
        assertEquals(highlight, ((ColorDrawable) adapter.getView(0, row, list).getBackground()).getColor());
    }
}
