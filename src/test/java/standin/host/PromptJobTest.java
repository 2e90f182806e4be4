/*
 * Sends each kind of prompt through the appliance's command channel, answers the dialog the app
 * raises as a rep would, then reads the reply message the appliance received. prompt sends a
 * command and waits for any dialog. reply waits for the count-th message of a reply type and
 * returns its note, a bracketed list that starts with the prompt id; within one test the ids run
 * prompt-1, prompt-2 in the order the prompts were sent. tapRow and findList reach the rows of a
 * list inside a dialog and tap them. Each test runs on a fresh harness logged in to the main
 * screen.
 */
package standin.host;

import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.secretStringCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import app.thin.message.ThinMessageType;
import app.util.PropertyMap;
import app.util.StringCodec;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.thinrep.android.R;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * Prompts (issue 15): each kind the appliance sends shows its dialog, and the rep's answer, a
 * cancel or the countdown's end goes back as the prompt's reply; with no activity in front the
 * prompt waits as a notification that opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class PromptJobTest {
    private AppHarness app;

    @Before
    public void logIn() throws Exception {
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

    /** Sends a stand-in command and waits for the dialog it raises. */
    private void prompt(String command) {
        app.getAppliance().command(command);
        // Fails with the command and a screen dump if no dialog shows within 5 s.
        assertTrue("No dialog for " + command + ":\n" + app.screen(), app.waitUntil(5000, () -> app.dialogShown()));
    }

    /** The first reply of this type, once the stand-in has it: what it says. */
    private String reply(ThinMessageType type) {
        return reply(type, 1);
    }

    /** The count-th reply of this type, once the stand-in has read it: what it says. */
    private String reply(ThinMessageType type, int count) {
        // count is 1-based; the wait needs at least count messages and a non-null note on the
        // count-th one before it returns that note.
        assertTrue("No " + type + ":\n" + app.screen(), app.waitUntil(5000, () -> app.getAppliance().received(type).size() >= count
                && app.getAppliance().received(type).get(count - 1).note != null));
        return app.getAppliance().received(type).get(count - 1).note;
    }

    /** Taps a row of a list in a dialog, as a finger on the row does. */
    private void tapRow(String label) {
        // Looks through every shown dialog, not only the top one, and taps the first row whose
        // item text equals label exactly.
        for (Dialog dialog : ScreenText.shownDialogs()) {
            ListView list = findList(dialog.getWindow().getDecorView());
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    // performItemClick runs the list's item click handling the way a touch does;
                    // step lets the app react before the caller checks.
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    app.step();
                    return;
                }
            }
        }
        throw new AssertionError("No row " + label + ":\n" + app.screen());
    }

    /**
     * Searches depth-first for the first ListView that is shown; a list that isn't shown is never
     * returned.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aButtonPromptWithACountdownShowsItsButtonsAndSendsTheOneTapped() {
        // The buttons come as a comma list, and timeout=60 adds a countdown, whose label the
        // dialog shows.
        prompt("prompt button Restart the service? | The customer's service restarts. | Now,Later | timeout=60");

        String dialog = app.dialogText();
        assertTrue(dialog, dialog.contains("Restart the service?") && dialog.contains("The customer's service restarts."));
        assertTrue(dialog, dialog.contains("Now") && dialog.contains("Later"));
        assertTrue(dialog, dialog.contains(text(R.string.prompt_timeout_label)));
        tapRow("Later");

        // Later is the second of Now,Later, so the reply carries its zero-based index 1.
        assertEquals("[prompt-1, 1]", reply(ThinMessageType.thinPromptingShowPromptResponse));
        assertFalse(app.screen(), app.dialogShown());
    }

    @Test
    public void aTextPromptSendsWhatTheRepTypedOrTheCancel() {
        prompt("prompt text Your name for the customer | Alice");
        // The text field starts with the default given after the bar.
        assertTrue(app.dialogText(), app.dialogText().contains("[prompt_text_input: Alice]"));
        app.type("prompt_text_input", "Alice Adams");
        app.clickText(text(R.string.ok));
        // The reply holds the prompt id, the typed text, and false because OK was pressed.
        assertEquals("[prompt-1, Alice Adams, false]", reply(ThinMessageType.thinPromptingGetTextResponse));

        prompt("prompt multiline Notes for the ticket");
        app.clickText(text(R.string.cancel));
        // Cancel sends an empty text and true; this is the second text reply, hence prompt-2 and
        // count 2.
        assertEquals("[prompt-2, , true]", reply(ThinMessageType.thinPromptingGetTextResponse, 2));
        assertFalse(app.screen(), app.dialogShown());
    }

    @Test
    public void aNumberPromptSendsTheNumber() {
        prompt("prompt number How many licences? | 3 | 1 | 4");
        // The field starts at 3, the first number after the question.
        assertTrue(app.dialogText(), app.dialogText().contains("How many licences?") && app.dialogText().contains("[prompt_text_input: 3]"));
        app.type("prompt_text_input", "12");
        app.clickText(text(R.string.ok));
        assertEquals("[prompt-1, 12, false]", reply(ThinMessageType.thinPromptingGetNumberResponse));
    }

    @Test
    public void aTimePromptSendsTheTimePicked() {
        int monday = 1767607200; // 2026-01-05 10:00 UTC
        prompt("prompt time When may the customer's machine restart? | " + monday);
        TimePicker picker = (TimePicker) app.find("prompt_time_picker");
        picker.setCurrentHour(14);
        picker.setCurrentMinute(30);
        app.clickText(text(R.string.ok));

        // The expected reply keeps the prompt's day in the default time zone, sets the time to
        // 14:30 and is given in seconds.
        Calendar expected = Calendar.getInstance();
        // monday is in seconds; the 1000L makes the product a long, because 1767607200 * 1000
        // would overflow an int.
        expected.setTimeInMillis(monday * 1000L);
        expected.set(Calendar.HOUR_OF_DAY, 14);
        expected.set(Calendar.MINUTE, 30);
        assertEquals("[prompt-1, " + expected.getTimeInMillis() / 1000 + ", false]", reply(ThinMessageType.thinPromptingGetTimeResponse));
    }

    @Test
    public void aDurationPromptSendsStartAndLengthAlsoAfterTheDeviceTurns() {
        int monday = 1767607200;
        prompt("prompt duration How long is the maintenance window? | " + monday + " | 5400");
        // 5400 s shows as 90 in the end field, with Minutes selected (5400 / 60 = 90).
        assertTrue(app.dialogText(), app.dialogText().contains("[prompt_duration_end_input: 90]") && app.dialogText().contains("[Minutes v]"));
        app.type("prompt_duration_end_input", "3");
        ((Spinner) app.find("prompt_duration_end_picker")).setSelection(1);
        app.step();

        // The typed 3 and the Hours choice must survive the activity being recreated.
        app.rotate();
        assertTrue(app.dialogText(), app.dialogText().contains("[prompt_duration_end_input: 3]") && app.dialogText().contains("[Hours v]"));
        app.clickText(text(R.string.ok));
        // 3 hours is 3 * 3600 = 10800 s; the start is the same as in the prompt.
        assertEquals("[prompt-1, " + monday + ", 10800, false]", reply(ThinMessageType.thinPromptingGetDurationResponse));
    }

    @Test
    public void aDurationPromptKeepsOkDisabledWhileTheStartIsOutOfRange() {
        prompt("prompt duration How long is the maintenance window? | 1767607200 | 5400");
        // two years later: past the year the start may move
        app.click("prompt_duration_start_date_picker");
        List<Dialog> dialogs = ScreenText.shownDialogs();
        // The date picker opened by the click is the last dialog shown.
        DatePickerDialog picker = (DatePickerDialog) dialogs.get(dialogs.size() - 1);
        picker.updateDate(2028, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.step();
        assertTrue(app.dialogText(), app.dialogText().contains("[ OK ] (disabled)"));

        app.type("prompt_duration_end_input", "2");
        // A valid length still doesn't enable OK while the start stays out of range.
        assertTrue(app.dialogText(), app.dialogText().contains("[ OK ] (disabled)"));
    }

    @Test
    public void aCredentialsPromptSendsTheStoredCredentialsChosenOrAUserAndPassword() throws Exception {
        prompt("prompt credentials Credentials for the customer's server");
        String dialog = app.dialogText();
        assertTrue(dialog, dialog.contains("Credentials for the customer's server") && dialog.contains("Stored credentials")
                && dialog.contains("Domain administrator"));
        // Pressing OK without changing anything sends the stored credentials shown.
        app.clickText(text(R.string.ok));
        reply(ThinMessageType.thinPromptingGetCredentialsResponse);
        // The reply decodes as the prompt id, an int, and a secret string that holds an encoded
        // property map.
        List<Object> stored = app.getAppliance().received(ThinMessageType.thinPromptingGetCredentialsResponse).get(0)
                .read(dataCodec, variableIntCodec, secretStringCodec);
        assertEquals(1, stored.get(1));
        // The stored choice sends 1 and a map whose predefined entry is 1.
        assertEquals("1", StringCodec.decodeMap((String) stored.get(2)).get("predefined"));

        prompt("prompt credentials Credentials for the customer's server");
        // Choosing a specific user shows the user and password fields that are typed into next.
        app.clickText(text(R.string.creds_specific_user));
        app.type("credentials_specific_user_edit", "EXAMPLE\\alice");
        app.type("credentials_specific_password_edit", "s3cret");
        app.clickText(text(R.string.ok));
        assertTrue(app.waitUntil(5000, () -> app.getAppliance().received(ThinMessageType.thinPromptingGetCredentialsResponse).size() == 2));
        List<Object> typed = app.getAppliance().received(ThinMessageType.thinPromptingGetCredentialsResponse).get(1)
                .read(dataCodec, variableIntCodec, secretStringCodec);
        assertEquals("prompt-2", typed.get(0).toString());
        // The typed user sends 4 in place of the stored choice's 1.
        assertEquals(4, typed.get(1));
        PropertyMap answer = StringCodec.decodeMap((String) typed.get(2));
        assertEquals("EXAMPLE\\alice", answer.get("username"));
        assertEquals("s3cret", answer.get("password"));
    }

    @Test
    public void whenTheCountdownEndsThePromptIsCancelledAndTheRepIsTold() {
        // timeout=2 sets a two-second countdown, and yes is the default text.
        prompt("prompt text Approve the file transfer? | yes | timeout=2");
        assertTrue(app.dialogText(), app.dialogText().contains(text(R.string.prompt_timeout_label)));

        // When the countdown ends, the reply carries the default text and true, the same as a
        // cancel.
        assertEquals("[prompt-1, yes, true]", reply(ThinMessageType.thinPromptingGetTextResponse));
        // The rep then sees the timed-out message in place of the prompt.
        assertTrue(app.screen(), app.waitUntil(2000, () -> app.dialogText().contains(text(R.string.prompt_timed_out_message))));
        assertFalse(app.dialogText(), app.dialogText().contains("Approve the file transfer?"));
    }

    @Test
    public void withTheAppInTheBackgroundThePromptWaitsAsANotificationThatOpensIt() {
        app.leave();
        app.getAppliance().command("prompt number How many licences? | 3 | 1 | 4");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the app in the background, the prompt becomes the notification looked up by this id
        // instead of a dialog.
        assertTrue(app.waitUntil(5000, () -> shadowOf(notifications).getNotification(29613) != null));
        assertFalse(app.screen(), app.dialogShown());
        Notification waiting = shadowOf(notifications).getNotification(29613);
        assertEquals(text(R.string.prompt_notification_title), waiting.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Opening the notification brings MainActivity to the front, shows the waiting prompt
        // there and removes the notification.
        app.open(waiting.contentIntent);
        assertNotNull(app.screen(), app.current(MainActivity.class));
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("How many licences?")));
        assertNull(shadowOf(notifications).getNotification(29613));
        app.clickText(text(R.string.ok));
        // OK without typing sends the default 3.
        assertEquals("[prompt-1, 3, false]", reply(ThinMessageType.thinPromptingGetNumberResponse));
    }
}
