/*
 * Tests the system-information tab of a session: they log in with an invite key, open the tab and
 * read what the app shows. Row texts are checked in the screen dump. A category's details are read
 * from the HTML last loaded into the activity's WebView, which a depth-first search of the view
 * tree finds. Each test starts the appliance itself, and the After method stops the shared
 * harness.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.thin.message.ThinMessageType;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.lists.SubItemButtonView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Received;

/**
 * System information (issue 20), as a user against the stand-in, whose own machine is the
 * customer's computer: the request fills the category list, each category shows its rows; a
 * refreshed category's rows are replaced; a refused request says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class SystemInfoJobTest {
    /**
     * JUnit 4 creates a new instance for each test, so every test gets a fresh harness.
     */
    private final AppHarness app = new AppHarness();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theRequestShowsTheCategoriesEachWithItsRows() throws Exception {
        openSystemInfo();
        app.click("menu_session_sys_info_start");
        // The wait needs both the last category and no open dialog, so the checks do not run while
        // a dialog still covers the list.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("- Disks") && !app.dialogShown()));

        // The appliance notes which session each request was for. s-9 is the session that the
        // invite key in openSystemInfo leads to.
        assertEquals("s-9", app.getAppliance().received(ThinMessageType.thinRepSystemInfoRequest).get(0).note);
        String list = app.screen();
        // Top-level categories are indented by two spaces in the screen dump and subcategories by
        // six, as the next check shows.
        assertTrue(list, list.contains("  - Operating System\n  - Java\n  - Environment\n  - Disks\n"));
        assertFalse(list, list.contains("Tap Refresh"));
        app.tapRow("Operating System");
        assertTrue(app.screen(), app.screen().contains("  - Operating System\n      - Overview\n      - Summary\n  - Java\n"));
        // the first category below the top level shows its refresh button
        assertTrue(refreshButton("Overview").isShown());

        assertTrue(rowsOf("Overview").contains("<tr><td><b>Name</b></td><td>" + System.getProperty("os.name") + "</td></tr>"));
        assertTrue(rowsOf("Summary").contains("<pre>" + System.getProperty("os.name")));
        app.tapRow("Java");
        assertTrue(rowsOf("System Properties").contains("<tr><td><b>Name</b></td><td><b>Value</b></td></tr>"));
        app.tapRow("Environment");
        String variables = rowsOf("Variables");
        assertTrue(variables, variables.contains("<tr><td>PATH</td>"));
        app.tapRow("Disks");
        assertTrue(rowsOf("Drives").contains("<tr><td>/</td>"));
    }

    @Test
    public void aRefreshedCategoryGetsItsRowsReplaced() throws Exception {
        openSystemInfo();
        app.click("menu_session_sys_info_start");
        app.waitUntil(5000, () -> app.screen().contains("- Disks") && !app.dialogShown());
        app.tapRow("Operating System");
        String before = rowsOf("Overview");

        // the refresh button of the row shown last
        View button = refreshButton("Overview");
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        // The Local time value differs between the two answers, so a changed page shows that the
        // refresh's answer arrived.
        assertTrue(app.waitUntil(5000, () -> !html().equals(before) && html().contains("Local time") && !app.dialogShown()));

        String after = html();
        // Only the time may differ: it keeps the same length but not the same value, and the pages
        // are equal once each time is cut out.
        assertEquals(time(before).length(), time(after).length());
        assertNotEquals(time(before), time(after));
        assertEquals(before.replace(time(before), ""), after.replace(time(after), ""));
        List<Received> refreshes = app.getAppliance().received(ThinMessageType.thinRepSystemInfoRefresh);
        assertEquals(2, refreshes.size());
        // The second refresh recorded is the one checked here; its note names the session and the
        // refreshed category.
        assertEquals("s-9, os.overview", refreshes.get(1).note);
    }

    @Test
    public void aRefusedRequestSaysSystemInformationIsNotAvailable() throws Exception {
        openSystemInfo();
        // Given before the tap, so the appliance turns down the very first request.
        app.getAppliance().command("sysinfo refuse");
        app.click("menu_session_sys_info_start");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.isShown("sys_info_error_text") && !app.dialogShown()));

        String screen = app.screen();
        assertTrue(screen, screen.contains("System information is not available for this session."));
        assertTrue(screen, screen.contains("(empty list)") && screen.contains("Tap Refresh"));
        // The start button stays on screen after a refusal, so the request can be made again.
        assertTrue(app.isShown("menu_session_sys_info_start"));
        assertEquals("s-9, refused", app.getAppliance().received(ThinMessageType.thinRepSystemInfoRequest).get(0).note);
    }

    // ---- as a user does it ----

    /** Logs in with the invite key of the session that offers system information; its tab opens. */
    private void openSystemInfo() throws Exception {
        app.startAppliance();
        app.logInWithInviteKey("4711-0816");
        // A longer wait than elsewhere, because it covers the login and the opening of the
        // session.
        assertTrue(app.screen(), app.waitUntil(10000, () -> app.current(SessionActivity.class) != null && app.isShown("sys_info_directions")));
        assertNotNull(app.find("menu_session_sys_info_start"));
    }

    /** Taps the category's row and returns the page the detail view was given once its rows came. */
    private String rowsOf(String category) {
        app.tapRow(category);
        assertTrue(app.waitUntil(5000, () -> (html().contains("<table") || html().contains("<pre>")) && !app.dialogShown()));
        String html = html();
        // Going back returns to the list, so the next tapRow finds its row there. step lets the
        // app handle the back press.
        app.current().onBackPressed();
        app.step();
        return html;
    }

    /** The refresh button of the list row that shows this text. */
    private View refreshButton(String row) {
        View view = app.findText(row);
        // Climbs parents until it reaches the list row's view. If no such row encloses the text,
        // the climb runs past the root and throws instead of returning.
        while (!(view instanceof SubItemButtonView)) {
            view = (View) view.getParent();
        }
        return ((SubItemButtonView<?>) view).getButton();
    }

    private String html() {
        WebView web = find(app.current().getWindow().getDecorView(), WebView.class);
        // Robolectric's WebView shadow keeps the data last passed to loadDataWithBaseURL and
        // renders nothing, so this string is the whole page the test can check.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String time(String html) {
        // Requires the label to be in the page. Example: for "<b>Local
        // time</b></td><td>12:00:05</td>", start points just after the label's final td, and the
        // result is 12:00:05.
        int start = html.indexOf("<b>Local time</b></td><td>") + "<b>Local time</b></td><td>".length();
        return html.substring(start, html.indexOf("</td>", start));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first with children in order: returns the first match in that order, or null when
        // the tree has none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
