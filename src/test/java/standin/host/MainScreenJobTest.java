/*
 * Exercises the main screen after logIn has logged in before each test, with the Appliance as
 * server. Tests push server events through appliance.command strings, then poll either the screen
 * text or the messages the appliance received, always with timeouts. The private helpers act as a
 * user does: opening the drawer, tapping menu items and dialog buttons, pressing back, opening the
 * notification. They call app.step or app.settle between actions so queued work runs. Other
 * helpers read what the app holds: the drawer's session counter, the backend's model, the
 * environment values sent to the appliance, and private fields reached through reflection.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import app.session.model.QueueEntry;
import app.session.model.SessionModel;
import app.session.model.ThinSession;
import app.thin.message.EnvKey;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;
import app.util.PrefUtils;

import com.google.android.material.navigation.NavigationView;
import com.lantarex.android.rep.base.RepBackend;
import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.thinrep.android.R;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import standin.Appliance;
import standin.Received;

/**
 * The main screen (issue 12) against the stand-in, as a user works it after logging in as alice:
 * the sessions pane, a new session, the team chat, the drawer menu, settings, logout, a forced
 * logout and a dropped connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class MainScreenJobTest {
    /**
     * Built fresh in logIn; the appliance reference is kept to send commands and to read received
     * messages.
     */
    private AppHarness app;
    private Appliance appliance;

    @Before
    public void logIn() throws Exception {
        app = new AppHarness();
        appliance = app.startAppliance();
        // Every test starts on the main screen; a null result from the login fails the setup and
        // shows the screen text.
        assertNotNull(app.screen(), app.logInToMainScreen("alice", "secret"));
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theSessionsPaneShowsQueuesAndSessionsAndAcceptOpensTheSession() throws Exception {
        assertTrue(app.screen(), app.screen().contains("General Queue (1)") && app.screen().contains("Support Team (1)"));
        assertEquals("2", sessionCount());
        assertTrue(toolbar().getNavigationIcon() instanceof BitmapDrawable);
        // what the backend received is in the model the pane reads
        SessionModel model = backend().getSessionModel();
        // Queue, member and session ids are byte arrays; id() gives the UTF-8 bytes of a string so
        // they match what the backend parsed.
        QueueEntry team = model.getQueues().find(id("q-team"));
        assertTrue(team.isTeam() && model.getQueues().find(id("q-alice")).isPrivate());
        assertEquals("Bob Brown", team.getChat().getMembers().getById(id("rep-bob")).getName());
        ThinSession jane = model.getSessions().getSession(id("s-1"));
        assertEquals("Jane Doe", jane.getName());
        // The computer value is a pair; its second part is the computer name that the details
        // screen shows.
        assertEquals("JANE-PC", jane.getComputerValue().getSecond());
        assertEquals(1, model.getSessions().countSessions(id("q-general")));

        app.tapRow("General Queue (1)");
        app.tapRow("Jane Doe");
        String details = app.screen();
        assertTrue(details, details.contains("Computer | JANE-PC | Operating System | Windows 11 | Issue | Printer does not print"));
        // Only the tapped session's details are shown; the name of the other session must not
        // appear.
        assertFalse(details, details.contains("John Smith"));

        app.clickText("Accept");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        // The session id reaches SessionActivity as raw UTF-8 bytes in the session_id extra.
        assertEquals("s-1", new String(app.current().getIntent().getByteArrayExtra("session_id"), StandardCharsets.UTF_8));
        assertEquals("take s-1", appliance.received(ThinMessageType.thinRepTakeSession).get(0).note);
    }

    @Test
    public void declineTakesTheSessionOffTheList() throws Exception {
        app.tapRow("General Queue (1)");
        app.tapRow("Jane Doe");
        app.clickText("Decline");
        // awaitReceived waits up to 5 seconds for at least the given number of decline messages,
        // whereas received reads only what has arrived so far.
        assertEquals("decline s-1", appliance.awaitReceived(ThinMessageType.thinRepDeclineSession, 1, 5000).get(0).note);
        assertTrue(app.screen(), app.waitUntil(5000, () -> !app.screen().contains("Jane Doe")));
        back();
        // A queue row with no sessions shows no count in brackets; the trailing newline keeps the
        // match to the whole row.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("- General Queue\n")));
        assertEquals("1", sessionCount());
    }

    @Test
    public void theOpenedSessionStaysOpenWhenOneAboveItLeavesTheQueue() throws Exception {
        // Two more sessions make three in the general queue; the first one added becomes s-3, as
        // the take note shows.
        appliance.command("session q-general | Max Mustermann");
        appliance.command("session q-general | Erika Muster");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("General Queue (3)")));
        app.tapRow("General Queue (3)");
        app.tapRow("Max Mustermann");
        // Ending the first session shifts the rows while the details are open; Accept must still
        // take the session that was opened, not whichever now sits in its place.
        appliance.command("endsession s-1");
        assertTrue(app.screen(), app.waitUntil(5000, () -> !app.screen().contains("Jane Doe")));
        app.clickText("Accept");
        assertEquals("take s-3", appliance.awaitReceived(ThinMessageType.thinRepTakeSession, 1, 5000).get(0).note);
    }

    @Test
    public void aNewSessionShowsTheSnackbarAndPlaysTheSoundAndItsAcceptOpensIt() throws Exception {
        // A session arriving in the private queue brings the snackbar, the sound and a counter of
        // 3.
        appliance.command("session q-alice | Max Mustermann | os=Operating System:Linux");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("New session in My Queue")));
        assertTrue(app.screen(), app.screen().contains("My Queue (1)"));
        assertEquals("3", sessionCount());
        // The shadow sound pool records which resources were played, so the sound is checked
        // without audio.
        assertTrue(soundPool().wasResourcePlayed(R.raw.new_sdcust));

        // The snackbar's action is the lower-case accept label.
        app.clickText("accept");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        assertEquals("take s-3", appliance.received(ThinMessageType.thinRepTakeSession).get(0).note);
    }

    @Test
    public void theTeamChatShowsUnreadLinesAndSendsALine() throws Exception {
        tapMenu("Team Chat");
        // A chat line arrives while the team chat list is open, so the row's count is the number
        // of unread lines.
        appliance.command("teamchat q-team | Bob Brown | Anyone free?");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("- Support Team (1)")));

        app.tapRow("Support Team (1)");
        assertTrue(app.screen(), app.screen().contains("Bob Brown: Anyone free?"));
        app.type("chat_text_input", "I am");
        app.click("chat_send_button");
        List<Received> sent = appliance.awaitReceived(ThinMessageType.thinChatSimple, 1, 5000);
        // The note records the chat queue, the audience and the text sent.
        assertEquals("q-team to everyone: I am", sent.get(0).note);
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("alice: I am")));

        back();
        String list = app.screen();
        // Going back marks the lines as read, so the row loses its count.
        assertTrue(list, list.contains("- Support Team\n") && !list.contains("Support Team (1)"));
    }

    @Test
    public void theSwitchesSendTheirValueAndShowOnlyWithTheirCapability() throws Exception {
        openDrawer();
        // both on: the data file's value, and auto assignment as the app turns it on with its capability
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("Show on Public Site\n[x] \nAutomatic Session Assignment\n[x] ")));
        // a tap on the row turns the switch over, as a tap on the switch does
        app.clickText("Show on Public Site");
        // The auto-assignment switch is clicked by its view id, while the public-site one is
        // clicked by its row text.
        app.click("menu_main_auto_assign");
        // Each switch that is turned off sends 0 for its environment key.
        assertTrue(app.waitUntil(5000, () -> "0".equals(sentEnvironment(EnvKey.ENV_REP_SHOWONPUBLICLIST))
                && "0".equals(sentEnvironment(EnvKey.ENV_REP_AUTOASSIGN))));
        // the menu is redrawn when a session comes: the switches keep the rep's choice
        appliance.command("session q-general | Max Mustermann");
        app.waitUntil(5000, () -> "3".equals(sessionCount()));
        // settle gives any late redraw time to send a value before the checks, so a switch reset
        // by the redraw would show here.
        app.settle(300);
        assertEquals("0", sentEnvironment(EnvKey.ENV_REP_SHOWONPUBLICLIST));
        assertEquals("0", sentEnvironment(EnvKey.ENV_REP_AUTOASSIGN));
        assertTrue(app.screen(), app.screen().contains("Show on Public Site\n[ ] \nAutomatic Session Assignment\n[ ] "));

        // With the public-list capability at 0 that switch leaves the menu; the assignment switch
        // stays, since its capability is unchanged.
        appliance.command("env ENV_CAP_REPSHOWONPUBLICLIST | 0");
        assertTrue(app.screen(), app.waitUntil(5000, () -> !app.screen().contains("Show on Public Site")));
        assertTrue(app.screen().contains("Automatic Session Assignment"));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        tapMenu("About");
        assertTrue(app.dialogText(), app.dialogText().contains("Version") && app.dialogText().contains("2.2.16-bfc6310b"));
        back();
        // Back on the dialog in front closes it.
        assertFalse(app.dialogShown());
    }

    @Test
    public void theActiveSessionsDialogListsTheJoinedSessions() throws Exception {
        app.tapRow("General Queue (1)");
        app.tapRow("Jane Doe");
        app.clickText("Accept");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        // back to the console through its notification
        openNotification();
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(MainActivity.class) != null));
        // The menu item's title carries the count of joined sessions.
        tapMenu("1 Active Session");
        assertTrue(app.screen(), app.dialogText().contains("Active Sessions") && app.dialogText().contains("Jane Doe"));
    }

    @Test
    public void theSettingsChangeWhatTheCodeReads() throws Exception {
        tapMenu("Settings");
        // Each tap flips one setting from its current value; the checks below expect sounds off,
        // pointer clamping off, three-finger scrolling on and assignment off.
        app.clickText("Play sounds");
        app.clickText("Keep the pointer inside the shared screen");
        app.clickText("Scroll with a three-finger double-tap drag");
        app.clickText("Automatic session assignment");
        assertFalse(PrefUtils.getBoolean("B_enable_sounds"));
        // Reads private fields by name through field(), so renaming them in the controller breaks
        // this test.
        Object controller = backend().getScreenShareController();
        assertFalse((Boolean) field(field(controller, "regionTracker"), "clampEnabled"));
        assertTrue((Boolean) field(field(controller, "inputRouter"), "flipped"));

        // the session assignment the rep chose is what the app sends when the capability comes
        appliance.command("env ENV_CAP_REPAUTOASSIGN | 1");
        // waitUntil's result is ignored here; the settle and the assertion after it decide, so a
        // value that changes after first matching still fails.
        app.waitUntil(5000, () -> "0".equals(sentEnvironment(EnvKey.ENV_REP_AUTOASSIGN)));
        app.settle(200);
        assertEquals("0", sentEnvironment(EnvKey.ENV_REP_AUTOASSIGN));
        assertFalse(PrefUtils.getBoolean("B_enable_session_assignment"));
        assertTrue(app.screen(), app.screen().contains("Automatic session assignment\n[ ] "));

        // the rep leaves the console and comes back: no sound for a new session now
        Activity main = app.current();
        // The same activity is paused and resumed instead of recreated, and the sound setting must
        // still hold afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        appliance.command("session q-general | Max Mustermann");
        assertTrue(app.waitUntil(5000, () -> "3".equals(sessionCount())));
        assertFalse(soundPool().wasResourcePlayed(R.raw.new_sdcust));
    }

    @Test
    public void logoutAsksFirstFromTheMenuAndFromBack() throws Exception {
        tapMenu("Log Out");
        assertTrue(app.dialogText(), app.dialogText().contains("Log out of the representative console?"));
        tapButton("Cancel");
        assertFalse(app.dialogShown());
        // Cancel must send no logout to the appliance.
        assertTrue(appliance.received(ThinMessageType.thinRepLogout).isEmpty());

        // Back shuts the drawer, then asks at the root
        back();
        // Robolectric draws no frames, so frames() advances the drawer's closing before it is
        // checked.
        frames();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        back();
        assertTrue(app.dialogText(), app.dialogText().contains("Log out of the representative console?"));
        tapButton("Log Out");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(RepLoginActivity.class) != null));
        assertEquals(1, appliance.received(ThinMessageType.thinRepLogout).size());
        // After the logout the appliance lists no logged-in user.
        assertTrue(appliance.loggedIn().isEmpty());
    }

    @Test
    public void aLogoutByTheServerShowsItsMessageThenTheLoginScreen() throws Exception {
        // The text after logout is the message the server sends with it; the app must show it
        // before the login screen.
        appliance.command("logout Your session was ended by an administrator.");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Your session was ended by an administrator.")));
        app.clickText("OK");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(RepLoginActivity.class) != null));
    }

    @Test
    public void aDroppedConnectionShowsTheReconnectDialogThenTheMainScreenAgain() throws Exception {
        MainActivity before = app.current(MainActivity.class);
        // the connection drops and the appliance is slow to come back
        appliance.command("hold");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Connection lost. Reconnecting")));
        appliance.command("up");
        // A new MainActivity instance, a connected server and a fresh login on the appliance
        // together show that the reconnect finished, not merely that the dialog closed.
        assertTrue(app.screen(), app.waitUntil(10000, () -> app.current(MainActivity.class) != null && app.current() != before
                && app.server().isConnected() && !appliance.loggedIn().isEmpty()));
        app.settle(300);
        assertFalse(app.dialogShown());
        assertTrue(app.screen(), app.screen().contains("General Queue (1)"));
        // Two logins in all: the first one and the one made on reconnect.
        assertEquals(2, appliance.received(ThinMessageType.thinRepLogin).size());
    }

    @Test
    public void aConnectionThatCannotBeRestoredShowsTheFailureThenTheLoginScreen() throws Exception {
        // The text after down is a reason; with the appliance down, the reconnect fails and the
        // app shows a failure dialog.
        appliance.command("down Maintenance");
        assertTrue(app.screen(), app.waitUntil(10000, () -> app.dialogText().contains("could not be restored")));
        app.clickText("OK");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(RepLoginActivity.class) != null));
    }

    // ---- as the user acts ----
    private DrawerLayout drawer() {
        // The drawer is looked up in the current activity on every call, so it follows a recreated
        // activity.
        return app.current().findViewById(R.id.activity_drawer);
    }

    /** Opens the drawer as the toolbar's button does. */
    private void openDrawer() {
        drawer().openDrawer(Gravity.START);
        frames();
    }

    /** Opens the drawer and taps the item with this title. */
    private void tapMenu(String title) {
        openDrawer();
        app.clickText(title);
        frames();
    }

    /** Lets the drawer slide as a device's frames would (Robolectric draws none; the slide advances on draw). */
    private void frames() {
        // Twenty rounds of computeScroll and a step; computeScroll is skipped whenever the main
        // screen is not in front, since drawer() would find no drawer there.
        for (int i = 0; i < 20; i++) {
            if (app.current(MainActivity.class) != null) {
                drawer().computeScroll();
            }
            app.step();
        }
    }

    /** Taps the button with this label in the dialog in front. */
    private void tapButton(String label) {
        List<Dialog> dialogs = ScreenText.shownDialogs();
        // The last dialog in the shown list is taken as the one in front; a missing dialog or
        // button fails with the screen text.
        View button = dialogs.isEmpty() ? null : findButton(dialogs.get(dialogs.size() - 1).getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("No button \"" + label + "\":\n" + app.screen());
        }
        button.performClick();
        app.step();
    }

    private static View findButton(View view, String label) {
        // Depth-first search for a Button whose text equals the label; contentEquals compares
        // against the CharSequence, which need not be a String.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        // A view that is not a ViewGroup has no children, so the loop condition also ends the
        // recursion there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View button = findButton(((ViewGroup) view).getChildAt(i), label);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /** Back: the dialog in front, else the activity. */
    private void back() {
        List<Dialog> dialogs = ScreenText.shownDialogs();
        if (dialogs.isEmpty()) {
            app.current().onBackPressed();
        } else {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        }
        // The 200 ms settle gives the back handling time to run before the caller checks the
        // screen.
        app.settle(200);
    }

    /** Taps the console's ongoing notification. */
    private void openNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : shadowOf(manager).getActiveNotifications()) {
            PendingIntent intent = notification.getNotification().contentIntent;
            // Only a content intent that targets MainActivity counts; the shadow's saved intent
            // exposes the target inside the PendingIntent, and the first match is sent.
            if (intent != null && shadowOf(intent).getSavedIntent().getComponent().getClassName().equals(MainActivity.class.getName())) {
                intent.send();
                app.step();
                return;
            }
        }
        throw new AssertionError("No notification opens the console");
    }

    // ---- what the user sees, what the app holds ----

    private String sessionCount() {
        // The sessions item's action view is the counter text shown beside it in the drawer menu.
        Menu menu = ((NavigationView) app.current().findViewById(R.id.activity_nav_view)).getMenu();
        return ((TextView) menu.findItem(R.id.menu_main_sessions).getActionView()).getText().toString();
    }

    private Toolbar toolbar() {
        return app.current().findViewById(R.id.activity_toolbar);
    }

    private RepBackend backend() {
        // The harness's server is the backend itself, so the cast gives access to its model and
        // controllers.
        return (RepBackend) app.server();
    }

    /** The last value of the rep's own environment the stand-in received for this key. */
    private String sentEnvironment(EnvKey key) {
        // The received environment is keyed by an id, and an empty byte array selects the rep's
        // own values. Returns null when nothing arrived for that id or key.
        Map<EnvKey, String> values = appliance.appEnvironment().get(new ByteArray(new byte[0]));
        return values == null ? null : values.get(key);
    }

    private ShadowSoundPool soundPool() throws Exception {
        // The sound pool sits two private fields deep: the activity's soundController, then its
        // pool.
        Object player = field(app.current(MainActivity.class), "soundController");
        return shadowOf((android.media.SoundPool) field(player, "pool"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the object's class through its superclasses and returns the first declared
        // field with this name, so a field on a base class is found too. If no class has it,
        // NoSuchFieldException is thrown.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Ids are compared as bytes, so a string id becomes its UTF-8 bytes.
     */
    private static ByteArray id(String text) {
        return new ByteArray(text.getBytes(StandardCharsets.UTF_8));
    }
}
