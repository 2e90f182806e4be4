/*
 * Drives the logged-in app from the appliance's command channel and checks what reaches the rep
 * unasked: popup dialogs, ACTION_VIEW intents for URLs, the service notification that lasts as
 * long as the login, the chat notification raised while the app is in the background, and the
 * idle-since value the app writes into the appliance's environment. logIn gives each test a fresh
 * harness on the main screen, and stop tears it down, so no state carries over between tests. The
 * appliance's effects arrive asynchronously, so checks poll with waitUntil.
 */
package standin.host;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.thin.message.EnvKey;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.thinrep.android.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Link;

/**
 * What the appliance or the system starts on its own (issue 15): popups and open-URL requests,
 * RepService's foreground notification while logged in, RepController's chat notification while
 * the app is in the background, and idle and active reported as ENV_REP_IDLESINCE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class NotificationsJobTest {
    private static final ByteArray REP = new ByteArray(new byte[0]);

    private AppHarness app;

    @Before
    public void logIn() throws Exception {
        // A new harness per test; startAppliance must run before the login, which talks to it.
        app = new AppHarness();
        app.startAppliance();
        assertNotNull(app.screen(), app.logInToMainScreen("alice", "secret"));
    }

    @After
    public void stop() {
        app.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the ENV_REP_IDLESINCE value the app last reported: "0" while the rep is active, a
     * positive number once idle, as the last test checks.
     */
    private String idleSince() {
        return app.getAppliance().appEnvironment().get(REP).get(EnvKey.ENV_REP_IDLESINCE);
    }

    @Test
    public void aPopupMessageShowsInTheCurrentScreen() {
        app.getAppliance().command("message Maintenance at 6 pm | Notice");
        // The dialog shows some time after the command; the 5 s wait fails with the screen dump as
        // its message.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Maintenance at 6 pm")));
        assertTrue(app.dialogText(), app.dialogText().contains("Notice"));
        // Dismisses the first popup, so the dialog read next is the second one.
        app.clickText(text(R.string.ok));

        app.getAppliance().command("prompt notify Heads up | The customer left the queue.");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("The customer left the queue.")));
        assertTrue(app.dialogText(), app.dialogText().contains("Heads up"));
        // The popups open over the current screen, and the app stays on MainActivity.
        assertNotNull(app.current(MainActivity.class));
    }

    @Test
    public void anOpenUrlRequestOpensTheBrowser() {
        app.getAppliance().command("openurl https://example.com/maintenance");
        // The test waits for the first intent before sending the second command, so the list stays
        // in command order: index 0 is the openurl and index 1 the prompt url.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.otherIntents().size() == 1));
        app.getAppliance().command("prompt url https://example.com/survey");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.otherIntents().size() == 2));

        Intent control = app.otherIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, control.getAction());
        assertEquals("https://example.com/maintenance", control.getDataString());
        Intent prompting = app.otherIntents().get(1);
        assertEquals(Intent.ACTION_VIEW, prompting.getAction());
        assertEquals("https://example.com/survey", prompting.getDataString());
    }

    @Test
    public void loggedInTheForegroundNotificationShowsAndTheLogoutRemovesIt() {
        // The login has already started the service, so the notification is there at once; the
        // test looks it up by the id it is posted under.
        Notification service = shadowOf(notifications()).getNotification(354685);
        assertNotNull(service);
        assertEquals(text(R.string.service_message), service.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Back on the main screen asks for confirmation rather than logging out at once; step lets
        // the dialog show before it is searched for.
        app.current().onBackPressed();
        app.step();
        // the confirmation's Log Out button (its title reads the same; setPositiveButtonRes places it as BUTTON_NEGATIVE, see AlertDialogBuilder)
        List<Dialog> dialogs = ScreenText.shownDialogs();
        ((AlertDialog) dialogs.get(dialogs.size() - 1)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(app.screen(), app.waitUntil(10000, () -> app.current(RepLoginActivity.class) != null));
        assertNull(shadowOf(notifications()).getNotification(354685));
    }

    @Test
    public void aChatLineWhileTheAppIsInTheBackgroundRaisesTheChatNotificationWithTheUnreadCount() {
        // the appliance puts the rep in Jane Doe's session
        for (Link link : app.getAppliance().loggedIn()) {
            // Every logged-in link gets the joined-session message for s-1, and the app answers by
            // opening SessionActivity.
            link.send(ThinMessageType.thinRepJoinedSession, atomCodec, new ByteArray("s-1".getBytes(StandardCharsets.UTF_8)));
        }
        assertTrue(app.screen(), app.waitUntil(10000, () -> app.current(SessionActivity.class) != null));
        // Puts the app in the background, so chat lines raise a notification.
        app.leave();

        app.getAppliance().command("chat s-1 | Hello?");
        app.getAppliance().command("chat s-1 | Are you there?");
        assertTrue(app.waitUntil(5000, () -> {
            Notification chat = shadowOf(notifications()).getNotification(2);
            // The text shows only the latest line, with the sender first and a trailing space;
            // polling until it matches the second line makes sure both lines were handled.
            return chat != null && "Jane Doe: Are you there? ".equals(String.valueOf(chat.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }));
        Notification chat = shadowOf(notifications()).getNotification(2);
        // Two lines were sent, so the subtext reads the unread label followed by 2.
        assertEquals(text(R.string.unread_messages) + " 2", chat.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }

    @Test
    public void idleAndActiveAreReportedAsIdleSince() {
        // Just logged in and in front, the rep counts as active.
        assertEquals("0", idleSince());

        app.leave();
        // Leaving the app makes it report idleness; the wait ends at the first value other than
        // "0", and that value must parse as a positive long.
        assertTrue(app.waitUntil(5000, () -> !"0".equals(idleSince())));
        assertTrue(idleSince(), Long.parseLong(idleSince()) > 0);

        // back through the foreground notification
        app.open(shadowOf(notifications()).getNotification(354685).contentIntent);
        // Opening the notification's content intent brings the main screen back, and coming back
        // resets the value to "0".
        assertNotNull(app.screen(), app.current(MainActivity.class));
        assertTrue(app.waitUntil(5000, () -> "0".equals(idleSince())));
    }
}
