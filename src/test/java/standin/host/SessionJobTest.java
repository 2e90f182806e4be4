/*
 * Drives the session screen end to end under Robolectric, with SSL sockets shadowed. Each test
 * logs in against the harness's scripted appliance, sends it text commands, then checks both the
 * screen and the messages the appliance received. Commands such as join, env, chat, link and
 * endsession change the session's state, and the test polls with waitUntil because an effect is
 * not there the moment a command is sent. The private helpers at the bottom act as a user would:
 * they tap drawer and toolbar items through their menus, tap list rows by walking the view tree,
 * and read spinner options and the chat transcript. note reads the appliance's summary of the
 * app's index-th message of a type, so each check also fixes the order in which the app sent its
 * messages.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.thin.message.EnvKey;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;

import com.google.android.material.navigation.NavigationView;
import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.thinrep.android.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Received;

/**
 * The session screen (issue 16), one test a job, as a user against the stand-in: joining a session
 * (from the queue, or put in one by the appliance), the chat drawer, the summary, closing, pin and
 * unpin, elevate, the callback button and the special actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class SessionJobTest {
    /**
     * One harness per test instance. JUnit creates a new instance for every test method, so each
     * test starts with a fresh harness.
     */
    private final AppHarness app = new AppHarness();

    /**
     * Runs after every test, whether it passed or failed, so the harness one test started is
     * stopped before the next test begins.
     */
    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void joiningASessionOpensItWithTheTabsItsCapabilitiesAllow() throws Exception {
        logIn();
        // from the queue: the queue, the session, Accept
        tapRow("General Queue (1)");
        // Tapping the queue row shows its sessions, and the customer's row is then found by its
        // text in whatever list is now shown.
        tapRow("Jane Doe");
        app.clickText("Accept");
        // The message passed to assertTrue is the screen's text, so a timeout reports what was
        // showing instead of a bare failure.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        // The first take-session message the app sent must name s-1; note waits up to three
        // seconds for it to arrive.
        assertEquals("take s-1", note(ThinMessageType.thinRepTakeSession, 0));
        assertEquals("Jane Doe", app.current(SessionActivity.class).getSession().getName());
        // screen sharing and the shell, no system information (the session's capabilities)
        assertEquals("Screen Sharing, Command Shell, Summary", tabs());
        // the appliance takes the shell away while the session is open
        app.getAppliance().command("env ENV_CAP_SHELL | 0 | s-1");
        // The tab list is read again on every poll until the shell tab disappears. The failure
        // message is the tab list as it was before the wait began.
        assertTrue(tabs(), app.waitUntil(3000, () -> tabs().equals("Screen Sharing, Summary")));

        // the appliance puts the rep in another session, which allows neither screen sharing nor the shell now
        app.getAppliance().command("env ENV_CAP_SCREENSHARING | 0 | s-2");
        app.getAppliance().command("env ENV_CAP_SHELL | 0 | s-2");
        app.getAppliance().command("join s-2");
        // A session screen is already open for s-1, so the wait also checks the session's name;
        // only the switch to s-2 satisfies it.
        assertTrue(app.waitUntil(5000, () -> app.current(SessionActivity.class) != null
                && app.current(SessionActivity.class).getSession().getName().equals("John Smith")));
        // Lets pending main-thread work run so the drawer menu reflects s-2 before its tabs are
        // read.
        app.settle(200);
        assertEquals("Summary", tabs());
        // With Summary the only tab, its content is what shows, and the Show Notes text confirms
        // that.
        assertTrue(app.screen(), app.screen().contains("Show Notes"));
    }

    @Test
    public void theChatDrawerShowsTheTranscriptAndSendsToEveryoneOrOneMember() throws Exception {
        joinS1();
        SessionActivity session = app.current(SessionActivity.class);

        // a customer's line while the drawer is closed: a snackbar (its line end a space) and the sound
        app.getAppliance().command("chat s-1 | My printer does not print.");
        // With the drawer closed the line appears only in the snackbar, prefixed by the customer's
        // name.
        assertTrue(app.waitUntil(3000, () -> app.screen().contains("Jane Doe: My printer does not print.")));
        // sounds reads the activity's private SoundPool by reflection; Robolectric's shadow
        // records which raw resources were played through it.
        assertTrue(shadowOf(sounds(session)).wasResourcePlayed(R.raw.chat));
        // Clicking the snackbar's text opens the chat drawer.
        app.clickText("Jane Doe: My printer does not print. ");
        app.settle(500);
        // The chat drawer sits on the end edge, so that is the side checked.
        assertTrue(((DrawerLayout) app.find("activity_drawer")).isDrawerOpen(Gravity.END));

        // the transcript: the line in bold, a formatted line
        app.getAppliance().command("chatstyle s-1 | Error 42 | italic underline | 336699");
        // The chatstyle command sends one line with a style list and a hex colour; the wait ends
        // once that line is in the transcript.
        assertTrue(app.waitUntil(3000, () -> transcript().toString().contains("Error 42")));
        Spanned text = transcript();
        // Positions are found in the plain text, and the spans over the first character of each
        // line give its style. The customer's plain chat line is bold.
        int start = text.toString().indexOf("My printer");
        assertEquals(Typeface.BOLD, text.getSpans(start, start + 1, StyleSpan.class)[0].getStyle());
        start = text.toString().indexOf("Error 42");
        assertEquals(Typeface.ITALIC, text.getSpans(start, start + 1, StyleSpan.class)[0].getStyle());
        assertEquals(1, text.getSpans(start, start + 1, UnderlineSpan.class).length);
        // The six hex digits from the command come back as that colour with a full alpha byte in
        // front.
        assertEquals(0xff336699, text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        // the typing indicator
        app.getAppliance().command("typing s-1 | cust-jane");
        // The indicator view is hidden until a typing notice arrives for the session.
        assertTrue(app.waitUntil(3000, () -> app.isShown("chat_is_typing_text_view")));
        assertEquals("Jane Doe is typing…", ((TextView) app.find("chat_is_typing_text_view")).getText().toString());

        // a link, clicked: the appliance hears of it and the link is done
        app.getAppliance().command("link s-1 | the driver download | https://example.com/driver");
        // Waits until exactly one clickable span exists, which is the link just sent.
        assertTrue(app.waitUntil(3000, () -> transcript().getSpans(0, transcript().length(), ClickableSpan.class).length == 1));
        // Calls the span's onClick directly with the chat view, the way a tap on the link would.
        transcript().getSpans(0, transcript().length(), ClickableSpan.class)[0].onClick(app.find("chat_text_view"));
        // The appliance's note for the click carries the link's id.
        assertEquals("s-1 link link-1", note(ThinMessageType.thinChatLinkClicked, 0));
        // After the click the link is no longer clickable, although its text stays in the
        // transcript.
        assertTrue(app.waitUntil(3000, () -> transcript().getSpans(0, transcript().length(), ClickableSpan.class).length == 0));
        assertTrue(transcript().toString().contains("the driver download"));

        // to everyone
        app.type("chat_text_input", "Please restart it.");
        // Typing into the input already sends a typing notice for s-1, before anything is sent.
        assertEquals("s-1", note(ThinMessageType.thinChatTyping, 0));
        // The send button sends to the recipient currently chosen, which is everyone by default.
        app.click("chat_send_button");
        assertEquals("s-1 to everyone: Please restart it.", note(ThinMessageType.thinChatSimple, 0));
        // The input is empty again after sending, and the button stays disabled while it is empty.
        assertFalse("an empty line is not sent", app.find("chat_send_button").isEnabled());
        // A line the rep sends comes back into the transcript prefixed with the rep's login name.
        assertTrue(app.waitUntil(3000, () -> transcript().toString().contains("alice: Please restart it.")));
        // each line on its own, with its writer's name
        assertTrue(transcript().toString(), transcript().toString().endsWith("Jane Doe: My printer does not print.\nJane Doe: Error 42\n"
                + "Jane Doe: the driver download\nalice: Please restart it.\n"));

        // to one member
        app.click("chat_change_to_spinner");
        // The recipient spinner lists Everyone first, then the session's members.
        Spinner recipients = (Spinner) app.find("chat_recipient_spinner");
        assertEquals("Everyone, Jane Doe, Bob Brown", options(recipients));
        // Position 2 is the second member after Everyone.
        recipients.setSelection(2);
        // Switches from the spinner back to the text input so that a line can be typed.
        app.click("chat_change_to_edit");
        app.type("chat_text_input", "Bob, take over?");
        app.click("chat_send_button");
        // This second chat message names its recipient by member id in brackets.
        assertEquals("s-1 to [rep-bob]: Bob, take over?", note(ThinMessageType.thinChatSimple, 1));
        // Lines sent to one member show that member's display name in parentheses.
        assertTrue(app.waitUntil(3000, () -> transcript().toString().contains("alice (to Bob Brown): Bob, take over?")));

        // a link sent again under its id: once the first copy goes with the oldest lines (past 75), the new one is done when clicked
        app.getAppliance().command("link s-1 | the old driver | https://example.com/old | driver");
        // Eighty-one more commands follow. The 20th resends the link under the same id and the
        // rest are chat lines, so the old copy ends up among the oldest lines.
        for (int i = 1; i <= 81; i++) {
            app.getAppliance().command(i == 20 ? "link s-1 | the new driver | https://example.com/new | driver" : "chat s-1 | line " + i);
        }
        // Ten seconds, because 81 commands are queued before the last line can show.
        assertTrue(app.waitUntil(10000, () -> transcript().toString().contains("line 81") && !transcript().toString().contains("the old driver")));
        // The old copy has been trimmed away, so the only clickable span left, index 0, is the new
        // link.
        transcript().getSpans(0, transcript().length(), ClickableSpan.class)[0].onClick(app.find("chat_text_view"));
        // This is the second link-click message, and it carries the id given as the command's
        // fourth field.
        assertEquals("s-1 link driver", note(ThinMessageType.thinChatLinkClicked, 1));
        // The new copy stops being clickable after its click, just as the first link did.
        assertTrue(app.waitUntil(3000, () -> transcript().getSpans(0, transcript().length(), ClickableSpan.class).length == 0));
    }

    @Test
    public void theSummaryShowsTheSessionNotesExternalKeyAndTerminationOption() throws Exception {
        joinS1();
        // Opens the summary page from the drawer.
        tapNavigation(R.id.menu_session_summary);

        // the session's details, with their timers
        String screen = app.screen();
        // Both timer labels are present on the summary.
        assertTrue(screen, screen.contains("Time in Queue") && screen.contains("Total Time"));
        // Each detail shows as a label line with its value on the next line.
        assertTrue(screen, screen.contains("Computer\nJANE-PC") && screen.contains("Issue\nPrinter does not print"));
        // The details are the first child of the info view. Child 3's text is read once here.
        ViewGroup details = (ViewGroup) ((ViewGroup) app.find("summary_info_view")).getChildAt(0);
        String total = ((TextView) details.getChildAt(3)).getText().toString();
        // The wait passes only when child 3's text changes, so the timer must be ticking while the
        // screen is open.
        assertTrue(app.waitUntil(3000, () -> !((TextView) details.getChildAt(3)).getText().toString().equals(total)));

        // the notes: shown, then one added
        app.click("summary_notes_refresh_button");
        assertTrue(app.waitUntil(3000, () -> app.screen().contains("Customer called about the printer before.")));
        // Each note shows its author's display name and a time in brackets.
        assertTrue(app.screen(), app.screen().contains("[Bob Brown at "));
        app.click("summary_notes_button_add");
        app.type("add_note_edit", "Restarted the print spooler.");
        app.clickText("OK");
        // The note goes to the appliance as soon as OK is clicked, and note waits for it.
        assertEquals("s-1: Restarted the print spooler.", note(ThinMessageType.thinRepSessionNoteAdd, 0));
        assertTrue(app.waitUntil(3000, () -> app.screen().contains("Restarted the print spooler.")));
        // After the add, the list holds both the older note and the new one, the new one by the
        // logged-in rep.
        assertTrue(app.screen(), app.screen().contains("Customer called about the printer before.") && app.screen().contains("[alice at "));
        // Back closes the notes view and returns to the summary.
        app.current().onBackPressed();
        app.settle(200);

        // the external key, sent to the appliance
        app.type("summary_external_key_edit", "TICKET-4711");
        app.click("summary_external_key_submit");
        // The key is checked not on screen but in the last environment values the app sent the
        // appliance for s-1.
        assertTrue(app.waitUntil(3000, () -> "TICKET-4711".equals(sessionValue("s-1", EnvKey.ENV_SESSION_EXTERNALKEY))));

        // the termination option (the session offers a choice): log out the user
        Spinner options = (Spinner) app.find("session_termination_options_spinner");
        // The spinner shows because the session offers a choice of what to do at termination.
        assertTrue(app.isShown("session_termination_options_spinner"));
        assertEquals("Do nothing, Lock the computer, Log out the user", options(options));
        // Choosing position 2 sends that index, "2", as the session's lock value.
        options.setSelection(2);
        assertTrue(app.waitUntil(3000, () -> "2".equals(sessionValue("s-1", EnvKey.ENV_SESSION_LOCK))));
    }

    @Test
    public void closingHoldsLeavesOrEndsTheSessionAndGoesBackToTheMainScreen() throws Exception {
        joinS1();
        // s-1 can be held or ended
        tapNavigation(R.id.menu_session_close);
        // s-1 allows both holding and ending, so the close dialog offers both.
        assertTrue(app.dialogText(), app.dialogText().contains("What do you want to do with this session?")
                && app.dialogText().contains("Hold Session") && app.dialogText().contains("End Session"));
        app.clickText("Hold Session");
        // Holding and ending both go out as the end-session message, told apart by the appliance's
        // note.
        assertEquals("s-1 hold", note(ThinMessageType.thinRepEndSession, 0));
        // After the hold the app goes back to the main screen.
        assertTrue(app.waitUntil(3000, () -> app.current(MainActivity.class) != null));

        // The appliance puts the rep back in s-1 for the end case.
        app.getAppliance().command("join s-1");
        assertTrue(app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        // Back on the session screen brings up the close choices as well.
        app.current().onBackPressed();
        // Runs the looper once so the dialog shows before it is clicked.
        app.step();
        app.clickText("End Session");
        assertEquals("s-1 end", note(ThinMessageType.thinRepEndSession, 1));
        // Both conditions are polled together: the main screen is back and the appliance has both
        // end messages.
        assertTrue(app.waitUntil(3000, () -> app.current(MainActivity.class) != null
                && app.getAppliance().received(ThinMessageType.thinRepEndSession).size() == 2));
        // The main screen's queue list has been filled again after returning from the session.
        assertTrue(app.screen(), app.waitUntil(3000, () -> app.screen().contains("- General Queue\n")));

        // s-2 can only be left
        app.getAppliance().command("join s-2");
        // Joining s-2 opens a session that offers neither hold nor end.
        assertTrue(app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        app.settle(200);
        tapNavigation(R.id.menu_session_close);
        // Without a hold option, the dialog offers only Leave Session.
        assertFalse(app.dialogText(), app.dialogText().contains("Hold Session"));
        app.clickText("Leave Session");
        // This is the third end-session message, and leaving is told apart by its note.
        assertEquals("s-2 leave", note(ThinMessageType.thinRepEndSession, 2));
        assertTrue(app.waitUntil(3000, () -> app.current(MainActivity.class) != null));

        // the session ends on the customer's side: back to the main screen
        app.getAppliance().command("join s-2");
        // The rep is put back in s-2 so the customer's side can end it.
        assertTrue(app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        app.settle(200);
        // An end from the appliance closes the session screen without any dialog.
        app.getAppliance().command("endsession s-2");
        assertTrue(app.waitUntil(3000, () -> app.current(MainActivity.class) != null));
        // a session this rep was never told of ends: the main screen stays
        app.getAppliance().command("endsession s-9");
        // a popup sent after it: once it shows, the end was handled
        app.getAppliance().command("message Later | Notice");
        // Commands are handled in order, so waiting for the popup's text ensures everything sent
        // before it has already been handled.
        assertTrue(app.screen(), app.waitUntil(3000, () -> app.dialogText().contains("Later")));
        // The main screen is still current and its queue list unchanged, so the unknown session's
        // end had no effect.
        assertTrue(app.screen(), app.current(MainActivity.class) != null && app.screen().contains("- Support Team\n"));
    }

    @Test
    public void pinningAndUnpinningWithAJumpGroupAPasswordAndConfirmations() throws Exception {
        // Gets the rep into s-1 before the session screen is rebuilt from its saved state.
        joinS1();
        // the system ended the session screen in the background; it comes back from its saved state
        app.recreate();
        // the appliance takes pinning away, then offers it again
        app.getAppliance().command("env ENV_SESSION_PINNED | 0 | s-1");
        // ENV_SESSION_PINNED 0 hides the pin item.
        assertTrue(app.waitUntil(3000, () -> !pinItem().isVisible()));
        // Value 2 shows the item again, titled for pinning.
        app.getAppliance().command("env ENV_SESSION_PINNED | 2 | s-1");
        assertTrue(app.waitUntil(3000, () -> pinItem().isVisible()));
        assertEquals("Pin Session", pinItem().getTitle().toString());
        // Opens the pin dialog from the drawer.
        tapNavigation(R.id.menu_session_pin);
        // the pinnable Jump Groups; a password is offered, and needed once asked for
        assertEquals("Servers", options((Spinner) app.find("pin_location_spinner")));
        // Ticking the box shows the password field, and OK stays disabled while that field is
        // empty.
        app.click("pin_password_checkbox");
        assertTrue(app.isShown("pin_password_edit"));
        assertFalse(okButton().isEnabled());
        app.type("pin_password_edit", "pin-4711");
        assertTrue(okButton().isEnabled());
        app.clickText("OK");
        // The first pin message carries state 0, the chosen group and whether a password was set,
        // but not the password itself.
        assertEquals("s-1 in g-servers with a password, state 0", note(ThinMessageType.thinRepPinSession, 0));
        // the appliance asks first
        assertTrue(app.waitUntil(3000, () -> app.dialogText().contains("The session stays in the Jump Group after you leave it. Pin it?")));
        // Yes resends the pin with state 1, the same group and the password flag.
        app.clickText("Yes");
        assertEquals("s-1 in g-servers with a password, state 1", note(ThinMessageType.thinRepPinSession, 1));
        // Once the appliance confirms the pin, the drawer item turns into Unpin.
        assertTrue(app.waitUntil(3000, () -> pinItem().getTitle().toString().equals("Unpin Session")));

        // unpin: confirmed, then the password the appliance asks for
        tapNavigation(R.id.menu_session_pin);
        // Unpinning first asks for confirmation in the app.
        assertTrue(app.dialogText(), app.dialogText().contains("Unpin this session?"));
        app.clickText("Unpin");
        // The first unpin message carries no password.
        assertEquals("s-1", note(ThinMessageType.thinRepUnpinSession, 0));
        // The appliance answers the bare unpin by asking for the password.
        assertTrue(app.waitUntil(3000, () -> app.dialogText().contains("Enter the password the session was pinned with.")));
        app.type("password_edit", "wrong");
        app.clickText("OK");
        // A wrong password brings back the prompt with an error line, so it can be typed again.
        assertTrue(app.waitUntil(3000, () -> app.dialogText().contains("The password is not right.")));
        app.type("password_edit", "pin-4711");
        app.clickText("OK");
        // Index 2 because the wrong password went out as the second unpin message; the right one
        // is the third.
        assertEquals("s-1 with a password", note(ThinMessageType.thinRepUnpinSession, 2));
        assertTrue(app.waitUntil(3000, () -> pinItem().getTitle().toString().equals("Pin Session")));
        // No dialog is left open after a successful unpin.
        assertFalse(app.dialogShown());
    }

    @Test
    public void elevatingAsksTheCustomerOrSendsTheCredentialsEntered() throws Exception {
        joinS1();
        // ENV_REP_ELEVATE_VERSION 1: elevated at once, no dialog
        tapNavigation(R.id.menu_session_elevate);
        assertFalse(app.dialogShown());
        assertEquals("s-1", note(ThinMessageType.thinRepElevate, 0));
        // The item is disabled once the session is elevated.
        assertTrue(app.waitUntil(3000, () -> !elevateItem().isEnabled()));

        // version 0, the session offers credentials: how, then the credentials dialog
        app.getAppliance().command("env ENV_REP_ELEVATE_VERSION | 0");
        app.getAppliance().command("env ENV_CAP_ELEVATE | 2 | s-1");
        // The item must be enabled again before it can be tapped.
        assertTrue(app.waitUntil(3000, () -> elevateItem().isEnabled()));
        tapNavigation(R.id.menu_session_elevate);
        // The choice dialog offers asking the customer as well as entering credentials.
        assertTrue(app.dialogText(), app.dialogText().contains("How do you want to elevate?") && app.dialogText().contains("Ask the Customer"));
        app.clickText("Enter Credentials");
        assertTrue(app.dialogText(), app.dialogText().contains("Credentials"));
        // OK stays disabled until the credential fields are filled.
        assertFalse(okButton().isEnabled());
        // The Java literal holds a single backslash between the domain and the user name.
        app.type("credentials_entry_user_edit", "CORP\\admin");
        app.type("credentials_entry_password_edit", "s3cret");
        app.clickText("OK");
        // The note names the user but shows only that a password was included.
        assertEquals("s-1 as CORP\\admin with a password", note(ThinMessageType.thinRepElevateWithCredentials, 0));
        // The credentials path ends with the item disabled, just as the direct elevate did.
        assertTrue(app.waitUntil(3000, () -> !elevateItem().isEnabled()));
    }

    @Test
    public void theCallbackButtonIsDeployedWithProfileQueueAndExpiryThenRemoved() throws Exception {
        joinS1();
        // With no button deployed, the drawer item offers to deploy one.
        assertEquals("Deploy Support Button", callbackItem().getTitle().toString());
        // OK waits for the profiles and queues
        app.getAppliance().command("callbackinfo hold");
        tapNavigation(R.id.menu_session_callback_button);
        // The info request goes out as soon as the dialog opens, before anything is answered.
        assertEquals("s-1", note(ThinMessageType.thinRepCallbackInfoRequest, 0));
        // OK stays disabled while the appliance holds back its answer.
        assertFalse(okButton().isEnabled());
        // Releases the held answer with the profiles and queues.
        app.getAppliance().command("callbackinfo answer");
        // The queue spinner gets its adapter only once the answer is in, so waiting for it means
        // both lists are filled.
        assertTrue(app.waitUntil(3000, () -> ((Spinner) app.find("lantarex_button_queue_spinner")).getAdapter() != null));
        assertEquals("Standard, Printers", options((Spinner) app.find("lantarex_button_profile_spinner")));
        assertEquals("General Queue, Support Team, My Queue", options((Spinner) app.find("lantarex_button_queue_spinner")));
        Spinner expiry = (Spinner) app.find("lantarex_button_expiration_spinner");
        // The expiry choices are a fixed list that does not depend on the appliance's answer.
        assertEquals("1 Day, 1 Week, 1 Month, 3 Months, 6 Months, 1 Year, 2 Years, 5 Years", options(expiry));
        app.type("lantarex_button_name_edit", "");
        // An empty name keeps OK disabled even after the lists are filled.
        assertFalse(okButton().isEnabled());
        app.type("lantarex_button_name_edit", "Jane's printer");
        ((Spinner) app.find("lantarex_button_profile_spinner")).setSelection(1);
        ((Spinner) app.find("lantarex_button_queue_spinner")).setSelection(1);
        // Position 1 of the expiry list is one week.
        expiry.setSelection(1);
        // Runs the looper once so the selections take effect before OK is clicked.
        app.step();
        app.clickText("OK");
        // Traced from the selections: profile position 1 becomes prof-printers, queue position 1
        // becomes q-team, and one week becomes 7 days.
        assertEquals("s-1: \"Jane's printer\" to q-team, profile prof-printers, expires in 7 days", note(ThinMessageType.thinRepCallbackDeploy, 0));
        // Once the button is deployed, the drawer item turns into Remove.
        assertTrue(app.waitUntil(3000, () -> callbackItem().getTitle().toString().equals("Remove Support Button")));

        tapNavigation(R.id.menu_session_callback_button);
        // Removing asks for confirmation first.
        assertTrue(app.dialogText(), app.dialogText().contains("Remove the support button from this computer?"));
        app.clickText("Yes");
        assertEquals("s-1", note(ThinMessageType.thinRepCallbackUndeploy, 0));
        // After removal the drawer item returns to offering deployment.
        assertTrue(app.waitUntil(3000, () -> callbackItem().getTitle().toString().equals("Deploy Support Button")));
    }

    @Test
    public void aSpecialActionIsPickedFromTheTreeWithItsNoticeOrConfirmation() throws Exception {
        joinS1();
        // screen sharing started (Jane Doe's screen, the stand-in's)
        toolbarItem(R.id.menu_session_screen_sharing_start);
        // The special actions item shows only once screen sharing has started.
        assertTrue(app.waitUntil(3000, () -> toolbarMenu().findItem(R.id.menu_session_screen_sharing_special_actions).isVisible()));

        // a plain action: sent
        toolbarItem(R.id.menu_session_screen_sharing_special_actions);
        // The special actions open as a list dialog titled Special Actions.
        assertTrue(app.dialogText(), app.dialogText().contains("Special Actions"));
        // Tapping a plain action sends it and closes the dialog.
        tapDialogRow("Command prompt");
        assertEquals("special action sa-cmd", note(ThinMessageType.thinScreenSpecialAction, 0));
        assertFalse(app.dialogShown());

        // one with a notice: shown, nothing sent
        toolbarItem(R.id.menu_session_screen_sharing_special_actions);
        // This action carries a notice instead of being sent.
        tapDialogRow("Restart in safe mode");
        // The notice's text points to the reboot item instead.
        assertTrue(app.dialogText(), app.dialogText().contains("Use the reboot menu item for this."));
        app.clickText("OK");

        // in a folder, with a confirmation
        toolbarItem(R.id.menu_session_screen_sharing_special_actions);
        // Tools is a folder; tapping it shows its children in the dialog.
        tapDialogRow("Tools");
        tapDialogRow("Services");
        // This action asks for confirmation before it is sent.
        assertTrue(app.dialogText(), app.dialogText().contains("Open the services console?"));
        app.clickText("Yes");
        assertEquals("special action sa-services", note(ThinMessageType.thinScreenSpecialAction, 1));
        // Exactly two special actions went out, so the one with the notice sent nothing.
        assertEquals(2, app.getAppliance().received(ThinMessageType.thinScreenSpecialAction).size());
    }

    // ---- the user's part ----

    private void logIn() throws Exception {
        app.startAppliance();
        // A null result means the login did not reach the main screen, and the screen text then
        // becomes the failure message.
        assertNotNull(app.screen(), app.logInToMainScreen("alice", "secret"));
    }

    /** Logs in; the appliance puts the rep in s-1 (Jane Doe). */
    private void joinS1() throws Exception {
        logIn();
        // The appliance puts the rep into s-1 directly, without going through the queue.
        app.getAppliance().command("join s-1");
        assertTrue(app.waitUntil(5000, () -> app.current(SessionActivity.class) != null));
        // Lets the new screen finish its first updates before a test reads it.
        app.settle(200);
    }

    /** The tabs of the session's navigation drawer that show. */
    private String tabs() {
        Menu menu = ((NavigationView) app.find("activity_nav_view")).getMenu();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Only visible items of the tabs group count, so pin, close and the other drawer
            // actions are skipped.
            if (menu.getItem(i).isVisible() && menu.getItem(i).getGroupId() == R.id.menu_session_group_tabs) {
                // Titles are joined with a comma and a space, so three tabs read as "A, B, C" and
                // no tabs give an empty string.
                text.append(text.length() == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
            }
        }
        return text.toString();
    }

    /** The OK button of the dialog in front. */
    private View okButton() {
        List<Dialog> dialogs = ScreenText.shownDialogs();
        // The last dialog in the list is taken to be the one in front, and it must be an
        // AlertDialog or the cast fails.
        return ((AlertDialog) dialogs.get(dialogs.size() - 1)).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private MenuItem elevateItem() {
        return ((NavigationView) app.find("activity_nav_view")).getMenu().findItem(R.id.menu_session_elevate);
    }

    private MenuItem callbackItem() {
        return ((NavigationView) app.find("activity_nav_view")).getMenu().findItem(R.id.menu_session_callback_button);
    }

    private Menu toolbarMenu() {
        return ((Toolbar) app.find("activity_toolbar")).getMenu();
    }

    /** Taps an item of the screen's toolbar (or its overflow menu). */
    private void toolbarItem(int id) {
        // Requiring the item to be visible and enabled makes the test fail instead of triggering
        // an item a user could not tap.
        assertTrue(toolbarMenu().findItem(id).isVisible() && toolbarMenu().findItem(id).isEnabled());
        toolbarMenu().performIdentifierAction(id, 0);
        // Gives the action's effects time to run before the caller goes on.
        app.settle(300);
    }

    /** Taps a row of a list in the dialog in front. */
    private void tapDialogRow(String label) {
        List<Dialog> dialogs = ScreenText.shownDialogs();
        // No dialog, or no matching row in the front one, fails with the whole screen's text.
        if (dialogs.isEmpty() || !tapRow(dialogs.get(dialogs.size() - 1).getWindow().getDecorView(), label)) {
            throw new AssertionError("No row \"" + label + "\":\n" + app.screen());
        }
        app.settle(300);
    }

    private MenuItem pinItem() {
        return ((NavigationView) app.find("activity_nav_view")).getMenu().findItem(R.id.menu_session_pin);
    }

    /** Taps an item of the session's navigation drawer. */
    private void tapNavigation(int id) {
        NavigationView navigation = (NavigationView) app.find("activity_nav_view");
        // Requiring the item to be visible and enabled makes the test fail instead of triggering
        // an item a user could not tap.
        assertTrue(navigation.getMenu().findItem(id).isVisible() && navigation.getMenu().findItem(id).isEnabled());
        // Runs the item's action through its menu, as selecting it in the drawer would.
        navigation.getMenu().performIdentifierAction(id, 0);
        app.settle(300);
    }

    /** Taps the row of a list that shows this text (the list's item click, as a finger on the row). */
    private void tapRow(String label) {
        // Searches from the current activity's window, so rows in dialogs are not reached;
        // tapDialogRow covers those.
        if (!tapRow(app.current().getWindow().getDecorView(), label)) {
            throw new AssertionError("No row \"" + label + "\":\n" + app.screen());
        }
        app.settle(200);
    }

    /**
     * Walks the view tree depth first and returns true at the first row it taps.
     */
    private static boolean tapRow(View view, String label) {
        // Only a shown AdapterView is searched, and its children are only the rows on screen.
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // The first row whose text contains the label is taken, so a label that is also
                // part of another, earlier row's text picks that row.
                if (ScreenText.of(list.getChildAt(i)).contains(label)) {
                    // Child index plus the first visible position gives the adapter position:
                    // child 2 of a list scrolled to row 10 is position 12.
                    int position = list.getFirstVisiblePosition() + i;
                    // Returns performItemClick's result, which is true only when an item click
                    // listener was there to handle it.
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        // If a list had no match, the search still goes on into its children and into every other
        // group.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapRow(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What the stand-in made of the app's index-th message of this type (waits for it). */
    private String note(ThinMessageType type, int index) {
        // Waits for both the message and its note. The wait's result is ignored, so a missing
        // message falls to the placeholder below, and the caller's assertEquals then fails with
        // readable text.
        app.waitUntil(3000, () -> app.getAppliance().received(type).size() > index && app.getAppliance().received(type).get(index).note != null);
        List<Received> received = app.getAppliance().received(type);
        // The placeholder names the missing type.
        return received.size() > index ? received.get(index).note : "(" + type + " not sent)";
    }

    /** The last value of this key the app sent for the session. */
    private String sessionValue(String session, EnvKey key) {
        // The appliance keys environment values by the session id's bytes wrapped in a ByteArray.
        // A session with no values gives null.
        Map<EnvKey, String> values = app.getAppliance().appEnvironment().get(new ByteArray(session.getBytes()));
        return values == null ? null : values.get(key);
    }

    private Spanned transcript() {
        // The cast requires the chat view to hold styled text; plain text would throw a
        // ClassCastException.
        return (Spanned) ((TextView) app.find("chat_text_view")).getText();
    }

    private static String options(Spinner spinner) {
        StringBuilder text = new StringBuilder();
        // Items are joined through their string form with a comma and a space, in adapter order.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            text.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        return text.toString();
    }

    /** The sound pool of the screen's sounds. */
    private static SoundPool sounds(RepActivity activity) throws ReflectiveOperationException {
        // Reflection reaches the private soundController field declared on RepActivity, then a
        // field named pool on whatever class that object has. A missing field throws
        // NoSuchFieldException.
        Field player = RepActivity.class.getDeclaredField("soundController");
        player.setAccessible(true);
        Object sounds = player.get(activity);
        Field pool = sounds.getClass().getDeclaredField("pool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(sounds);
    }
}
