/*
 * Drives the app through AppHarness against a running appliance. Each test logs in as a rep, then
 * either has the appliance send session assignment alerts or sets a preference beforehand, and
 * checks what the user sees and what the appliance records. The answers helper polls the
 * appliance's recorded thinRepSessionAssignmentAlertResponse messages. Their notes read as a list
 * of the alert id, then 1 for Accept or 0 for Reject. Every test starts with logIn, and the
 * harness is stopped after each test.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import app.thin.message.EnvKey;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.thinrep.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Received;

/**
 * Session assignment alerts (issue 15): the appliance's alert shows a dialog, or with the app in
 * the background a notification whose Accept and Reject reach MainActivity (also when the
 * activity has to be made first); the answer goes back. The rep's session-assignment preference
 * decides the ENV_REP_AUTOASSIGN the app reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class AssignmentAlertJobTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh harness and
     * no appliance or app state carries over between tests.
     */
    private final AppHarness app = new AppHarness();

    /**
     * The appliance must be running before the login. If the main screen never comes, the
     * assertion fails with the current screen dump as its message.
     */
    private void logIn() throws Exception {
        app.startAppliance();
        assertNotNull(app.screen(), app.logInToMainScreen("alice", "secret"));
    }

    /**
     * Runs even when a test fails, so the appliance and app started by logIn are always stopped.
     */
    @After
    public void stop() {
        app.stop();
    }

    /**
     * Reads the app's own string resource, so the assertions follow the app's Accept and Reject
     * labels rather than literal text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The answers to alerts the stand-in has, once it has count of them. */
    private List<String> answers(int count) {
        // Polls for up to 5000 ms until at least count responses are recorded, then reads the list
        // again. The list holds every response so far in arrival order, so answers(2).get(1) is
        // the second answer.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.getAppliance().received(ThinMessageType.thinRepSessionAssignmentAlertResponse).size() >= count));
        List<String> answers = new ArrayList<>();
        for (Received answer : app.getAppliance().received(ThinMessageType.thinRepSessionAssignmentAlertResponse)) {
            answers.add(answer.note);
        }
        return answers;
    }

    @Test
    public void anAlertShowsTheDialogWithTheSessionAndTheAnswerGoesBack() throws Exception {
        logIn();
        // The command names session s-1, then gives the alert's title and message separated by
        // bars. The dialog must show both, plus the session details the appliance holds for s-1.
        app.getAppliance().command("alert s-1 | New session | Please take this session.");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogShown()));
        String dialog = app.dialogText();
        assertTrue(dialog, dialog.contains("New session") && dialog.contains("Please take this session."));
        assertTrue(dialog, dialog.contains("Jane Doe") && dialog.contains("JANE-PC"));

        app.clickText("Accept");
        // Accept answers 1, paired with the appliance's alert id alert-1 rather than the session
        // id s-1.
        assertEquals("[alert-1, 1]", answers(1).get(0));
        assertFalse(app.screen(), app.dialogShown());
    }

    @Test
    public void inTheBackgroundTheAlertIsANotificationWhoseRejectAndAcceptReachMainActivity() throws Exception {
        logIn();
        // With the app in the background the alert must arrive as a notification, so no dialog may
        // show.
        app.leave();
        app.getAppliance().command("alert s-1");
        assertTrue(app.waitUntil(5000, () -> shadowOf(notifications()).getNotification(72347) != null));
        assertFalse(app.screen(), app.dialogShown());
        Notification alert = shadowOf(notifications()).getNotification(72347);
        assertEquals("Session assignment", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Index 0 is Accept and index 1 is Reject, as the titles checked in this test show.
        assertEquals(2, alert.actions.length);
        assertEquals(text(R.string.reject_session), alert.actions[1].title.toString());

        // Firing Reject's PendingIntent must answer 0 and cancel the notification.
        app.open(alert.actions[1].actionIntent);
        assertEquals("[alert-1, 0]", answers(1).get(0));
        assertNull(shadowOf(notifications()).getNotification(72347));

        // the system has ended the activities meanwhile: Accept makes MainActivity again
        app.leave();
        // With no activity left, Accept's intent has to create MainActivity before it can answer.
        // The second alert gets the id alert-2.
        app.endActivities();
        app.getAppliance().command("alert s-2");
        assertTrue(app.waitUntil(5000, () -> shadowOf(notifications()).getNotification(72347) != null));
        alert = shadowOf(notifications()).getNotification(72347);
        assertEquals(text(R.string.accept_session), alert.actions[0].title.toString());

        app.open(alert.actions[0].actionIntent);
        assertNotNull(app.screen(), app.current(MainActivity.class));
        assertEquals("[alert-2, 1]", answers(2).get(1));
        assertNull(shadowOf(notifications()).getNotification(72347));
    }

    @Test
    public void theSessionAssignmentPreferenceDecidesTheAutoAssignTheAppReports() throws Exception {
        // the rep turned session assignment off in the settings earlier
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("B_enable_session_assignment", false).commit();
        logIn();

        // Gives the app 500 ms to report its environment. The loop then checks every
        // thinEnvironmentValues message, not only the last, so auto assign was never reported as 1
        // at any point.
        app.settle(500);
        for (Received sent : app.getAppliance().received(ThinMessageType.thinEnvironmentValues)) {
            assertFalse(sent.note, sent.note.contains(EnvKey.ENV_REP_AUTOASSIGN + "=1"));
        }
        // The environment the appliance has stored for the app must end up with ENV_REP_AUTOASSIGN
        // at 0.
        assertEquals("0", app.getAppliance().appEnvironment().get(new ByteArray(new byte[0])).get(EnvKey.ENV_REP_AUTOASSIGN));
    }
}
