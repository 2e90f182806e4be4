/*
 * Drives the app under Robolectric through the features for bringing others into a session:
 * session keys, external invites, transfer, share, removing members, and the messages shown for
 * empty lists. Each test starts the appliance through AppHarness with a data file, logs in, and
 * acts on the UI by visible text or resource name. Replies arrive asynchronously, so every check
 * waits with waitUntil. It then checks what the appliance recorded through notes, and what the
 * dialogs, the clipboard and the launched intents show. The helper steps at the end open drawer
 * items, press a list row's button, send Back to the front dialog and read the clipboard. The
 * harness is stopped after every test.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;

import app.thin.message.ThinMessageType;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.DataFile;
import standin.Received;

/**
 * Issue 14: bringing others into a session against the stand-in (SessionAccessArea): the session
 * key dialog, the external invite, transfer, share, remove member, and the messages of empty lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class SessionAccessJobTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own harness.
     */
    private final AppHarness app = new AppHarness();

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed.
        app.stop();
    }

    @Test
    public void aSessionKeyFromTheMenuIsGeneratedForTheChosenSiteAndLifetimeThenCopiedAndEmailed() throws Exception {
        app.startAppliance();
        app.logInToMainScreen("alice", "secret");
        menu("Generate Session Key");
        // The screen text is the assertion message, so a timeout prints what was showing at that
        // moment.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 1")));
        // Opening the dialog sends exactly one request, for the default site and 3600 seconds.
        assertEquals("[site site-default, 3600 s]", notes(ThinMessageType.thinRepGenerateSupportSessionKey).toString());
        assertTrue(app.dialogText(), app.dialogText().contains("https://support.example.com/k/8123451"));

        // another site, another lifetime, then back to the first site
        app.choose("session_key_item_site_spinner", "Branch Office");
        assertTrue(app.waitUntil(5000, () -> app.dialogText().contains("812 345 2")));
        app.choose("session_key_item_expiry_spinner", "1 day");
        assertTrue(app.waitUntil(5000, () -> app.dialogText().contains("812 345 3")));
        app.choose("session_key_item_site_spinner", "Default Site");
        assertTrue(app.dialogText(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 4")));
        List<String> requests = notes(ThinMessageType.thinRepGenerateSupportSessionKey);
        // Index 0 is the opening request. Each later request carries the newly chosen site or
        // lifetime, keeps the other setting from before, and names the key that was showing when
        // it was sent.
        assertEquals("site site-branch, 3600 s, key key-site-default-8123451", requests.get(1));
        assertEquals("site site-branch, 86400 s, key key-site-branch-8123452", requests.get(2));
        assertEquals("site site-default, 86400 s, key key-site-branch-8123453", requests.get(3));

        app.clickText("Copy Key");
        // Copy Key copies the key as displayed, spaces included.
        assertEquals("812 345 4", clipboard());
        app.clickText("Copy URL");
        assertEquals("https://support.example.com/k/8123454", clipboard());
        app.clickText("Email URL");
        // The email is only checked after a launched intent is recorded. That intent wraps the
        // ACTION_SEND intent in EXTRA_INTENT, which is read below.
        assertTrue(app.waitUntil(5000, () -> !app.otherIntents().isEmpty()));
        assertEquals("[site site-default, key 812 345 4]", notes(ThinMessageType.thinRepGenerateSupportSessionKeyEmail).toString());
        Intent email = app.otherIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Your support session", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Start your support session at https://support.example.com/k/8123454 or enter the key 812 345 4.",
                email.getStringExtra(Intent.EXTRA_TEXT));

        // the device turns: another site still gets the lifetime chosen
        app.rotate();
        app.choose("session_key_item_site_spinner", "Branch Office");
        assertTrue(app.dialogText(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 5")));
        // The fifth request is for the branch site but still uses 86400 s, so the lifetime chosen
        // before the rotation survives the rebuilt dialog.
        assertEquals("site site-branch, 86400 s, key key-site-default-8123454", notes(ThinMessageType.thinRepGenerateSupportSessionKey).get(4));
    }

    @Test
    public void withoutPublicSitesTheSessionKeyDialogStaysWhenTheDeviceTurns() throws Exception {
        List<String> lines = new ArrayList<>(Files.readAllLines(AppHarness.DATA_FILE));
        // Removing every line that starts with "site " leaves the data file without public sites.
        lines.removeIf(line -> line.startsWith("site "));
        app.startAppliance(new DataFile("(no public sites)", lines));
        app.logInToMainScreen("alice", "secret");
        menu("Generate Session Key");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 1")));

        // After the rotation, choosing a new lifetime must still bring a fresh key, which shows
        // that the dialog was rebuilt without a site list.
        app.rotate();
        app.choose("session_key_item_expiry_spinner", "1 day");
        assertTrue(app.dialogText(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 2")));
    }

    @Test
    public void aSessionKeyTheApplianceSendsOpensTheDialog() throws Exception {
        app.startAppliance();
        app.logInToMainScreen("alice", "secret");
        // Here the appliance pushes the key itself, so the dialog must open while the app sends no
        // generate request.
        app.getAppliance().command("sessionkey site-branch | 900");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 1")));
        assertTrue(app.dialogText(), app.dialogText().contains("Session Key") && app.dialogText().contains("https://support.example.com/k/8123451"));
        assertTrue(app.getAppliance().received(ThinMessageType.thinRepGenerateSupportSessionKey).isEmpty());
    }

    @Test
    public void anExternalInviteSendsTheProfileNameAndCommentThenShowsTheKeyToCopyOrEmail() throws Exception {
        app.startAppliance();
        joinWithInviteKey();
        // The appliance asks for an invite on session s-2. The app asks for the invite profiles
        // first, exactly once.
        app.getAppliance().command("invite s-2");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Invite External Representative")));
        assertEquals(1, app.getAppliance().received(ThinMessageType.thinRepExternalRepInviteProfilesRequest).size());
        // The default policy's description shows first; choosing another policy must replace it.
        assertTrue(app.dialogText(), app.dialogText().contains("Full access to the session."));
        app.choose("external_invite_policy_spinner", "View only");
        assertTrue(app.dialogText(), app.dialogText().contains("Can watch the screen but not control it."));
        app.type("external_invite_username_edit", "Erin Vendor");
        app.type("external_invite_comments_edit", "Printer driver");
        app.clickText("Send");

        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("External Invite Key")));
        // The note records the session, the site, the chosen profile, and the typed name and
        // comment.
        assertEquals("[session s-2, site site-default, profile p-view, name Erin Vendor, comment Printer driver]",
                notes(ThinMessageType.thinRepExternalRepGenerateInviteKey).toString());
        assertTrue(app.dialogText(), app.dialogText().contains("812 345 1") && app.dialogText().contains("https://support.example.com/invite/8123451"));
        app.clickText("Copy URL");
        assertEquals("https://support.example.com/invite/8123451", clipboard());
        app.clickText("Email URL");
        Intent email = app.otherIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invitation to a support session", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Erin Vendor, join the support session at https://support.example.com/invite/8123451 with the key 812 345 1.",
                email.getStringExtra(Intent.EXTRA_TEXT));

        // another public site: the same invite again, with the key shown
        app.choose("external_invite_public_sites", "Branch Office");
        assertTrue(app.dialogText(), app.waitUntil(5000, () -> app.dialogText().contains("812 345 2")));
        // Switching the site resends the same invite details, this time with the key that was
        // showing.
        assertEquals("session s-2, site site-branch, profile p-view, name Erin Vendor, comment Printer driver, key 812 345 1",
                notes(ThinMessageType.thinRepExternalRepGenerateInviteKey).get(1));
        // The spinner must still hold the new site after the dialog has updated with the new key.
        assertEquals("Branch Office", ((Spinner) app.find("external_invite_public_sites")).getSelectedItem());
    }

    @Test
    public void aSessionTransferredToAQueueLeavesTheSessionScreenAndWaitsInThatQueue() throws Exception {
        app.startAppliance();
        joinWithInviteKey();
        menu("Transfer Session");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Representatives")));
        // The group row is tapped first to open it, then the queue inside it; the note confirms
        // the target queue.
        app.tapRow("Queues");
        app.tapRow("General Queue");
        app.clickText("Transfer");

        assertEquals("[session s-2 to q-general]", notes(ThinMessageType.thinRepTransferSession).toString());
        // After the transfer the app returns to the main screen, where the queue's count reads
        // two, and no dialog is left open.
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current() instanceof MainActivity && app.screen().contains("General Queue (2)")));
        assertFalse(app.screen(), app.dialogShown());
    }

    @Test
    public void aSessionSharedWithARepMakesThatRepAMember() throws Exception {
        app.startAppliance();
        joinWithInviteKey();
        menu("Share Session");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Support Team")));
        // Both groups of reps are listed before either one is opened.
        assertTrue(app.dialogText(), app.dialogText().contains("External"));
        app.tapRow("Support Team");
        app.tapRow("Carol Clark");
        app.clickText("Share");

        assertEquals("[session s-2 with rep-carol]", notes(ThinMessageType.thinRepInviteRep).toString());
        assertTrue(app.screen(), app.waitUntil(5000, () -> !app.dialogShown()));
        menu("Remove Member");
        // Reopening the member list after the share dialog closes shows the shared rep as a
        // member.
        assertTrue(app.dialogText(), app.waitUntil(5000, () -> app.dialogText().contains("Carol Clark")));
    }

    @Test
    public void aMemberIsRemovedOnlyOnceTheRepConfirms() throws Exception {
        app.startAppliance();
        joinWithInviteKey();
        menu("Remove Member");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Bob Brown")));
        tapRowButton("Bob Brown");
        assertTrue(app.dialogText(), app.dialogText().contains("Remove this member from the session?"));
        // Cancel must send no kick. The check comes after a short settle, so a late message would
        // still be seen.
        app.clickText("Cancel");
        app.settle(300);
        assertTrue(app.getAppliance().received(ThinMessageType.thinRepKickMember).isEmpty());

        menu("Remove Member");
        tapRowButton("Bob Brown");
        app.clickText("OK");
        // OK sends one kick message, naming the session and the member.
        assertEquals("[session s-2, member rep-bob]", notes(ThinMessageType.thinRepKickMember).toString());
        app.settle(300);
        menu("Remove Member");
        // In the reopened list the other members remain and the removed one is gone.
        assertTrue(app.dialogText(), app.waitUntil(5000, () -> app.dialogText().contains("John Smith")));
        assertFalse(app.dialogText(), app.dialogText().contains("Bob Brown"));
    }

    @Test
    public void aPermissionTakenAwayWhileTheMemberListIsOpenClosesItWithAnError() throws Exception {
        app.startAppliance();
        joinWithInviteKey();
        menu("Remove Member");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("Bob Brown")));
        // The appliance changes ENV_SESSION_KICK for s-2 while the member list is open; the list
        // must close and show the error.
        app.getAppliance().command("env ENV_SESSION_KICK | 2 | s-2");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("This function is not available for this session.")));
        assertFalse(app.dialogText(), app.dialogText().contains("Bob Brown"));
    }

    @Test
    public void emptyListsShowTheirMessages() throws Exception {
        // the data file without other reps and without invite profiles
        List<String> lines = new ArrayList<>();
        // Lines starting with "rep " or "invite_profile " are dropped, so both the share list and
        // the policy list come out empty.
        for (String line : Files.readAllLines(AppHarness.DATA_FILE)) {
            if (!line.startsWith("rep ") && !line.startsWith("invite_profile ")) {
                lines.add(line);
            }
        }
        app.startAppliance(new DataFile("(no reps, no profiles)", lines));
        joinWithInviteKey();

        menu("Share Session");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("There are no representatives available for this session.")));
        app.clickText("OK");
        // Back closes the dialog still in front, so the invite dialog that follows is checked on
        // its own.
        back();

        app.getAppliance().command("invite s-2");
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.dialogText().contains("No invite policies are available to you.")));
        // With no policies available, the app never asks for an invite key.
        assertTrue(app.getAppliance().received(ThinMessageType.thinRepExternalRepGenerateInviteKey).isEmpty());
    }

    // ---- steps ----

    /** Logs in with the data file's invite key, which joins session s-2. */
    private void joinWithInviteKey() {
        app.logInWithInviteKey("4711-0815");
        assertTrue(app.screen(), app.waitUntil(30000, () -> app.current() instanceof SessionActivity));
        // Gives the session screen 300 ms to settle before the test acts on it.
        app.settle(300);
    }

    /**
     * Taps an item of the navigation drawer. The drawer is opened without its slide, once the slide
     * of its last close (the app closes it when an item is tapped) has ended: a slide still going on
     * would close it again.
     */
    private void menu(String label) {
        DrawerLayout drawer = (DrawerLayout) app.find("activity_drawer");
        app.waitUntil(5000, () -> !drawer.isDrawerVisible(Gravity.START));
        // false opens the drawer without its slide, so its items can be tapped straight away.
        drawer.openDrawer(Gravity.START, false);
        // step runs pending UI work after the drawer opens and again after the tap, before the
        // next action.
        app.step();
        app.clickText(label);
        app.step();
    }

    /** Taps the button of the list row that shows this text. */
    private void tapRowButton(String label) {
        View button = findButton(row(label));
        // A button that is not shown, because it or one of its ancestors is hidden, counts as
        // missing. The error carries the screen text.
        if (button == null || !button.isShown()) {
            throw new AssertionError("No button in the row " + label + ":\n" + app.screen());
        }
        button.performClick();
        app.settle(100);
    }

    private View row(String label) {
        View view = app.findText(label);
        // Climbs from the matching text view to the view whose parent is an AdapterView, which is
        // the row. At the root of the view tree the parent is not a View, so the search ends with
        // null.
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("No row " + label + ":\n" + app.screen());
        }
        return view;
    }

    private static View findButton(View view) {
        // Searches depth first in child order and returns the first Button found, so a row with
        // two buttons gives its first one.
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Back key, for the dialog in front. */
    private void back() {
        List<android.app.Dialog> dialogs = ScreenText.shownDialogs();
        // The last showing dialog is taken as the one in front. With no dialog showing, get(-1)
        // throws.
        dialogs.get(dialogs.size() - 1).onBackPressed();
        app.settle(100);
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip; String.valueOf turns a null text
        // into "null".
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** What the stand-in made of each message of this type the app sent (waits a little for the first). */
    private List<String> notes(ThinMessageType type) {
        // Waits up to 3 s for the last recorded message of this type to have its note. The result
        // of the wait is ignored, so after a timeout the notes are read as they are.
        app.waitUntil(3000, () -> {
            List<Received> all = app.getAppliance().received(type);
            return !all.isEmpty() && all.get(all.size() - 1).note != null;
        });
        List<String> notes = new ArrayList<>();
        for (Received message : app.getAppliance().received(type)) {
            // Notes keep the order in which the messages were received, and a note can still be
            // null.
            notes.add(message.note);
        }
        return notes;
    }
}
