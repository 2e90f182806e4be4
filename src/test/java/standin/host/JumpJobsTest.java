/*
 * Exercises the Jump Items screens as a user would, with AppHarness driving the app against the
 * appliance's data file. Each test logs in fresh and stops the harness in finally. The appliance
 * records every thin message the app sends, so tests check both the screen text and the decoded
 * request fields, such as the Jump Item id a start carries. Commands sent to the appliance change
 * its behaviour mid-test: holding its answer to a start, or setting ENV_REP_JUMP_VERSION to 0 so
 * the app sends the password-carrying start request. ScriptFiles serves a script file through a
 * content URI for the script test.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.protocol.thin.codec.Codecs;
import app.session.jump.JumpItemView;
import app.thin.message.ThinMessageType;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Received;

/**
 * Jump Items and scripts (issue 13), against the stand-in's data file: the Jump Groups, a search in
 * a group with the items' details and a refused search; starting a Jump Item by ENV_REP_JUMP_VERSION
 * 1 and 0 (password, the forced retry, cancel and refusal re-enabling the row); a .brcs script
 * opened while connected and while logged out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class JumpJobsTest {
    /**
     * Written to the script file and expected back unchanged in thinRepRunScript. Its non-ASCII
     * character checks that the UTF-8 text survives the round trip.
     */
    private static final String SCRIPT = "Jump Items: Web Server (Zürich)";

    @Test
    public void theGroupsASearchInAGroupWithTheItemsDetailsAndARefusedSearch() throws Exception {
        AppHarness app = loggedIn();
        try {
            // In the harness's screen dump, rows show with a leading dash.
            openJumpItems(app);
            String groups = app.screen();
            assertTrue(groups, groups.contains("- Servers") && groups.contains("- Workstations") && groups.contains("- All Items"));

            app.tapRow("Servers");
            // This wait's result is not asserted; get(0) below fails instead if no search was
            // sent.
            app.waitUntil(5000, () -> app.screen().contains("Mail Server"));
            Received search = app.getAppliance().received(ThinMessageType.thinRepJumpItemSearch).get(0);
            // The search carries the group's id, g-servers, not its label.
            assertEquals("g-servers", search.read(Codecs.dataCodec).get(0).toString());
            // Opening the Web Server row is what puts its details and Jump button in the dump
            // checked below.
            app.tapRow("Web Server");
            String items = app.screen();
            assertTrue(items, items.contains("- Web Server | Online | [ Jump ]") && items.contains("- Database | Online"));
            for (String detail : new String[] {"Computer Name | WEB01", "Operating System | Linux", "Comments | Front end",
                    "Public IP | 203.0.113.10", "Uptime | 12 days", "Online Since | 05/01/2025", "Last Accessed | Never"}) {
                assertTrue(detail + "\n" + items, items.contains(detail));
            }

            // A bare * must be refused. The refusal shows inline rather than as a dialog. The
            // count of 2 shows the search still went to the appliance, making it the second after
            // the group search.
            app.type("jump_items_search_right_edit_text", "*");
            app.find("jump_items_search_right_edit_text").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            app.waitUntil(5000, () -> app.screen().contains("! The search text is not valid."));
            assertTrue(app.screen(), app.screen().contains("! The search text is not valid.") && !app.dialogShown());
            assertEquals(2, app.getAppliance().received(ThinMessageType.thinRepJumpItemSearch).size());
        } finally {
            app.stop();
        }
    }

    @Test
    public void aStartByVersion1ThatFailsSaysWhyAndOneThatWorksOpensTheSession() throws Exception {
        AppHarness app = loggedIn();
        try {
            openJumpItems(app);
            app.tapRow("Workstations");
            app.waitUntil(5000, () -> app.screen().contains("Front Desk"));
            app.tapRow("Front Desk");
            // This first start fails, and the dialog gives the reason. After OK, the row's Jump
            // button must be enabled again.
            app.clickText("Jump");
            app.waitUntil(5000, app::dialogShown);
            assertTrue(app.dialogText(), app.dialogText().contains("The Jump Client is offline."));
            app.clickText("OK");
            assertTrue(app.screen(), jumpButton(app, "Front Desk").isEnabled());

            // the system made the main screen anew from its saved state meanwhile
            app.recreate();
            app.current().onBackPressed();
            app.step();
            app.tapRow("Servers");
            app.waitUntil(5000, () -> app.screen().contains("Web Server"));
            app.tapRow("Web Server");
            app.clickText("Jump");
            app.waitUntil(10000, () -> app.current() instanceof SessionActivity);

            assertNotNull(app.screen(), app.current(SessionActivity.class));
            // V1 starts carry the item id first. Both starts are recorded in order, the failed one
            // first.
            List<Received> starts = app.getAppliance().received(ThinMessageType.thinRepJumpItemStartSessionRequestV1);
            assertEquals("j-ws07", starts.get(0).read(Codecs.dataCodec).get(0).toString());
            assertEquals("j-web01", starts.get(1).read(Codecs.dataCodec).get(0).toString());
        } finally {
            app.stop();
        }
    }

    @Test
    public void aSecondStartWhileOneRunsIsToldToWaitAndTheFirstRunsOn() throws Exception {
        AppHarness app = loggedIn();
        try {
            openJumpItems(app);
            app.tapRow("Servers");
            app.waitUntil(5000, () -> app.screen().contains("Mail Server"));
            // The appliance holds back its answer to the next start until the jump answer command,
            // so the first Jump stays running.
            app.getAppliance().command("jump hold");
            app.tapRow("Web Server");
            app.clickText("Jump");
            // while it runs, another item's Jump (each item's row opened in turn)
            app.tapRow("Web Server");
            app.tapRow("Mail Server");
            app.clickText("Jump");
            // The wait message is checked without any wait. The count of 1 below confirms that no
            // second start request reached the appliance.
            assertTrue(app.screen(), app.dialogText().contains("Another Jump is in progress. Wait for it to finish."));
            app.clickText("OK");
            app.tapRow("Mail Server");
            app.tapRow("Web Server");
            // The running item's button stays disabled while its start is pending.
            assertFalse(app.screen(), jumpButton(app, "Web Server").isEnabled());

            app.getAppliance().command("jump answer");
            app.waitUntil(10000, () -> app.current() instanceof SessionActivity);
            assertNotNull(app.screen(), app.current(SessionActivity.class));
            assertEquals(1, app.getAppliance().received(ThinMessageType.thinRepJumpItemStartSessionRequestV1).size());
        } finally {
            app.stop();
        }
    }

    @Test
    public void aStartByVersion0AsksThePasswordCancelReenablesTheRowAndTheForcedRetryOpensTheSession() throws Exception {
        AppHarness app = loggedIn();
        try {
            // At version 0 the app asks for a password and sends the V0 start request.
            app.getAppliance().command("env ENV_REP_JUMP_VERSION | 0");
            openJumpItems(app);
            app.tapRow("Servers");
            app.waitUntil(5000, () -> app.screen().contains("Database"));
            app.tapRow("Database");
            app.clickText("Jump");
            assertTrue(app.screen(), app.dialogText().contains("Enter the password for this Jump Item."));
            // Cancel sends nothing and must re-enable the row's Jump button.
            app.clickText("Cancel");
            assertTrue(app.screen(), jumpButton(app, "Database").isEnabled());

            app.clickText("Jump");
            app.type("password_edit", "letmein");
            app.clickText("OK");
            // The appliance answers the first start with a conflict. Yes then sends a forced
            // retry.
            app.waitUntil(5000, () -> app.dialogText().contains("Another rep is in a session with this computer."));
            assertTrue(app.screen(), app.dialogText().contains("[ Yes ]") && app.dialogText().contains("[ No ]"));
            app.clickText("Yes");
            app.waitUntil(10000, () -> app.current() instanceof SessionActivity);

            assertNotNull(app.screen(), app.current(SessionActivity.class));
            List<Received> starts = app.getAppliance().received(ThinMessageType.thinRepJumpItemStartSessionRequestV0);
            assertEquals(2, starts.size());
            // V0 fields decode as item id, password and a flag. The flag is false on the first
            // start and true on the retry, which reuses the same password.
            List<Object> first = starts.get(0).read(Codecs.dataCodec, Codecs.secretStringCodec, Codecs.booleanCodec);
            List<Object> retry = starts.get(1).read(Codecs.dataCodec, Codecs.secretStringCodec, Codecs.booleanCodec);
            assertEquals("[j-db01, letmein, false]", first.toString());
            assertEquals("[j-db01, letmein, true]", retry.toString());
        } finally {
            app.stop();
        }
    }

    /** A file manager's content URI for a script file. */
    public static class ScriptFiles extends ContentProvider {
        /**
         * Static so the test can set it before the provider exists. Every URI resolves to this one
         * file.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The only column is the display name, taken from the file, so its .brcs extension
            // shows.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {file.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type the system resolves for the URI when the opening intent names none.
            return "application/vnd.bg-rcs";
        }

        /**
         * Writes are not supported: nothing is inserted, deleted or updated.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aScriptOpenedWhileConnectedRunsAndShowsItsJumpItems() throws Exception {
        AppHarness app = loggedIn();
        try {
            // The file under target/standin holds SCRIPT encoded as UTF-8.
            ScriptFiles.file = new File("target/standin/web.brcs").getAbsoluteFile();
            Files.write(ScriptFiles.file.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
            // Registers the provider under the authority standin.files, which the content URI
            // opened below uses.
            Robolectric.setupContentProvider(ScriptFiles.class, "standin.files");
            // the file manager names no type: the system finds the provider's
            RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("content://standin.files/web"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The script's result shows as a dialog listing its Jump Items.
            app.waitUntil(10000, () -> app.dialogText().contains("Web Server"));

            assertNotNull(app.screen(), app.current(MainActivity.class));
            assertTrue(app.screen(), app.dialogText().contains("Jump Items") && app.dialogText().contains("- Web Server | Online"));
            Received run = app.getAppliance().received(ThinMessageType.thinRepRunScript).get(0);
            assertEquals(SCRIPT, run.read(Codecs.stringCodec).get(0));
        } finally {
            app.stop();
        }
    }

    @Test
    public void aScriptOpenedWhileLoggedOutLogsInWithTheSavedCredentialsThenRuns() throws Exception {
        AppHarness app = new AppHarness();
        app.startAppliance();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
            app.launch();
            app.enterHost(app.getAppliance().getHost());
            app.clickText("Remember my login");
            app.submitPassword("alice", "secret");
            // Dropping the connection from the server side must take the app off MainActivity,
            // which the wait confirms.
            app.server().disconnect();
            app.waitUntil(5000, () -> app.current(MainActivity.class) == null);

            // An https link to a script on the appliance's host. Opened while logged out, it has
            // to log in again first, so two logins and exactly one script run are recorded.
            String url = "https://" + app.getAppliance().getHost() + "/scripts/servers.brcs";
            RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            app.waitUntil(20000, () -> app.dialogText().contains("Database"));

            assertNotNull(app.screen(), app.current(MainActivity.class));
            assertTrue(app.screen(), app.dialogText().contains("- Web Server | Online") && app.dialogText().contains("- Database | Online"));
            assertEquals(2, app.getAppliance().received(ThinMessageType.thinRepLogin).size());
            assertEquals(1, app.getAppliance().received(ThinMessageType.thinRepRunScript).size());
        } finally {
            app.stop();
        }
    }

    // ---- as a user does it ----

    private static AppHarness loggedIn() throws Exception {
        AppHarness app = new AppHarness();
        app.startAppliance();
        assertNotNull(app.screen(), app.logInToMainScreen("alice", "secret"));
        return app;
    }

    /** Opens the drawer (its slide is not played here) and picks Jump Items. */
    private static void openJumpItems(AppHarness app) {
        // The drawer opens and closes without animation. step lets it lay out before its Jump
        // Items entry is clicked, and settle gives the list time to load.
        DrawerLayout drawer = (DrawerLayout) app.find("activity_drawer");
        drawer.openDrawer(Gravity.START, false);
        app.step();
        app.clickText("Jump Items");
        drawer.closeDrawer(Gravity.START, false);
        app.settle(200);
    }

    /** The Jump button of the row showing the label, as it is on the screen. */
    private static View jumpButton(AppHarness app, String label) {
        View view = app.findText(label);
        // Walks up the parents from the label's view to the JumpItemView row that holds it. The
        // walk stops at null if it reaches a parent that is not a View.
        while (view != null && !(view instanceof JumpItemView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("No Jump Item " + label + ":\n" + app.screen());
        }
        View button = view.findViewById(com.lantarex.thinrep.android.R.id.jump_item_list_item_jump_button);
        // Fails if the button is GONE, so callers never check the enabled state of a hidden
        // button.
        assertFalse(button.getVisibility() == View.GONE);
        return button;
    }
}
