/*
 * Drives the rep app under Robolectric against a running appliance. Each test joins session s-2,
 * opens the Screen Sharing tab from the navigation drawer, and then acts as a user would: toolbar
 * menu items, dialog buttons and rows, multi-touch MotionEvents and key events. The results are
 * checked on both sides. On the appliance's side, the notes it made of each ThinMessageType and
 * the inputs list of the s-2 ScreenArea screen are checked. On the app's side, the frame buffer is
 * compared with the batch the screen sent, or the panel is drawn into a bitmap and checked. The
 * batchesTakenIn counter links the two, and every helper settles or waits on the app's clock after
 * it acts.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.screenshare.session.ScreenShareController;
import app.thin.message.ScreenFormat;
import app.thin.message.ThinMessageType;
import app.util.events.Lifecycle;
import app.zoom.ZoomSnapshot;

import com.google.android.material.navigation.NavigationView;
import com.lantarex.android.rep.base.RepBackend;
import com.lantarex.android.rep.ui.activities.FullScreenSharingActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.rep.ui.session.DisplaySelectionView;
import com.lantarex.thinrep.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Appliance;
import standin.Received;
import standin.ScreenArea;
import standin.TileEncoder;

/**
 * Screen sharing (issue 17), against the stand-in acting as the customer's screen (ScreenArea):
 * the invited rep joins session s-2, opens its Screen Sharing tab and works the customer's
 * screen as a user would. The panel's frame buffer is compared pixel by pixel (as the format can
 * show it) with the picture the stand-in sent in the last batch of updates the app took in; what
 * the rep does must reach the stand-in as the message the app builds. Graphics are native, so the
 * bitmaps hold real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenSharingJobTest {
    /**
     * Shift for the pointer index in an action word: the third finger down is ACTION_POINTER_DOWN
     * | 2 << P, that is 0x0205.
     */
    private static final int P = MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /**
     * A fresh harness for each test, made in setup and stopped in stop().
     */
    private AppHarness app;
    /**
     * The appliance the harness started; it records every message the app sends, each with a note.
     */
    private Appliance appliance;
    /**
     * The s-2 screen on the appliance: the batches it sent (with format and pixels), its inputs
     * list, its shown monitor, and its sharing and privacy flags.
     */
    private ScreenArea.Screen screen;
    /** The batches of updates (thinScreenUpdateDone) the app has taken in; s-2 is the only screen shared. */
    private long batchesTakenIn;

    /**
     * Runs before each test. Login, the updateDone subscription and opening the tab happen in this
     * order, so every batch of the sharing that follows is counted.
     */
    @Before
    public void joinTheSessionAndOpenScreenSharing() throws Exception {
        // Each test gets its own harness, so state from one test is not carried into the next.
        app = new AppHarness();
        appliance = app.startAppliance();
        // Binds to session s-2, the session the invite key below joins.
        screen = ScreenArea.screen(appliance, "s-2");
        app.logInWithInviteKey("4711-0815");
        // Joining can take a while, hence 20 s. On failure the message shows the screen's text.
        assertTrue(app.screen(), app.waitUntil(20000, () -> app.current() instanceof SessionActivity));
        // Lets the session activity finish starting. The subscription made next adds one to
        // batchesTakenIn for each thinScreenUpdateDone batch the backend takes in.
        app.settle(300);
        ((RepBackend) app.server()).getSubscriptionRequests().updateDone.subscribe(new Lifecycle(), stream -> batchesTakenIn++);
        NavigationView drawer = (NavigationView) app.find("activity_nav_view");
        // The tab must be offered in the drawer before it is opened, so a hidden item fails here
        // rather than later.
        assertTrue(drawer.getMenu().findItem(R.id.menu_session_screen_sharing).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.menu_session_screen_sharing, 0);
        // Gives the tab time to lay out before the tests read its help text or toolbar menu.
        app.settle(300);
    }

    @After
    public void stop() {
        // Stops the app and its appliance after every test, even when the test failed.
        app.stop();
    }

    /**
     * Covers starting sharing, the picture and its later updates, the pointer image, each quality,
     * and stopping.
     */
    @Test
    public void sharingShowsTheCustomersPictureInEachQualityFollowsItsUpdatesAndStops() throws Exception {
        // Before sharing starts, the tab shows only its help text.
        assertTrue(app.screen(), app.screen().contains("Tap Start Screen Sharing to see the remote screen."));

        // The same menu item starts sharing and later stops it.
        tapMenu(R.id.menu_session_screen_sharing_start);
        assertNotes(ThinMessageType.thinScreenStartSharing, "start sharing");
        // The state changes asynchronously after the start message, so the test waits up to 5 s.
        assertTrue(app.waitUntil(5000, () -> controller().getSharingState() == ScreenShareController.SharingState.SHARING_YES));
        assertTrue(app.isShown("screen_sharing_panel"));
        assertFalse(app.screen().contains("Tap Start Screen Sharing"));
        // the whole picture; a second later the customer's clock has moved on, and the panel with it
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);
        // Just over a second. The next check reads screen.batches() again, so the app must catch
        // up with the batches sent during this wait.
        app.settle(1100);
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);
        // the pointer's image is drawn where the pointer is
        assertPointerDrawnInPanel("screen_sharing_panel");

        // the customer writes: the log moves up (a copy-rect) and the new line comes as an update
        appliance.command("desktop s-2 | show | hello");
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);

        // each quality: the customer's screen comes again in that format; auto quality goes off
        tapMenu(R.id.menu_session_screen_sharing_performance);
        // The quality dialog's list must offer at least the two ends of the range.
        assertTrue(app.dialogText(), app.dialogText().contains("Black and white") && app.dialogText().contains("Full color"));
        // The two arrays run in parallel: qualities[i] is requested as formats[i], for example
        // "Few colors" as thinScreenFormat8.
        String[] qualities = {"Black and white", "Few colors", "More colors", "Full color"};
        ScreenFormat[] formats = {ScreenFormat.thinScreenFormat2, ScreenFormat.thinScreenFormat8, ScreenFormat.thinScreenFormat16,
                ScreenFormat.thinScreenFormat24};
        for (int i = 0; i < qualities.length; i++) {
            // Each row picked sends one thinScreenRequestFormat, so the count to wait for is i +
            // 1.
            tapListItem(qualities[i]);
            awaitNotes(ThinMessageType.thinScreenRequestFormat, i + 1);
            // sentPictureMismatch rejects a batch sent in an older format, so this waits until a
            // batch in formats[i] has been taken in and shown.
            assertShowsThePicture(formats[i]);
        }
        // Back closes the dialog. Picking rows left it open.
        closeDialog();
        assertNotes(ThinMessageType.thinScreenRequestFormat, "format 2", "format 8", "format 16", "format 24");
        // Picking any quality also turns auto quality off, once per pick.
        assertNotes(ThinMessageType.thinScreenAutoQuality, "auto quality off", "auto quality off", "auto quality off", "auto quality off");

        // stop: the stand-in hears it, the panel goes, the help comes back
        tapMenu(R.id.menu_session_screen_sharing_start);
        // The second tap on the start item sends the stop, added after the start note.
        assertNotes(ThinMessageType.thinScreenStartSharing, "start sharing", "stop sharing");
        assertEquals(ScreenShareController.SharingState.SHARING_NO, controller().getSharingState());
        assertFalse(app.isShown("screen_sharing_panel"));
        assertTrue(app.screen(), app.screen().contains("Tap Start Screen Sharing to see the remote screen."));
        // The appliance's screen itself no longer shares, not only the app's state.
        assertFalse(screen.isSharing());
    }

    /**
     * Covers the "Video optimized" quality: format 64, decoded from VP9 and compared with
     * tolerances.
     */
    @Test
    public void videoOptimizedQualityShowsTheCustomersPictureDecodedFromVp9() throws Exception {
        // Starts in full color (format 24) before switching to video.
        startSharing();
        tapMenu(R.id.menu_session_screen_sharing_performance);
        tapListItem("Video optimized");
        closeDialog();
        // Only one format request is expected, because no other quality was picked in this test.
        assertNotes(ThinMessageType.thinScreenRequestFormat, "format 64");
        // the whole picture comes as one VP9 frame, which the app's Vp9Decoder decodes (vp9_decoding)
        assertShowsThePictureAsVideo();
        // The app logs the encoding of the stream. ShadowLog keeps the messages logged during the
        // test.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Stream encoding: Vp9".equals(log.msg)));
        // the customer writes (the marker turns green, the log moves up) and the clock moves on: each batch an update of
        // the whole part, a frame of the picture
        appliance.command("desktop s-2 | show | video");
        // Waits past a clock change, so the second check needs the newer frames.
        app.settle(1100);
        assertShowsThePictureAsVideo();
    }

    /**
     * Covers taps, drags, wheel, pinch zoom, panning, keys, the extra keys row and paste. Each is
     * checked as the input the screen received.
     */
    @Test
    public void gesturesAndKeysReachTheCustomerAsTheMessagesTheAppBuilds() throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", "ok"));
        // The clipboard holds "ok" from the line above, for the paste step at the end.
        startSharing();
        View panel = app.find("screen_sharing_panel");
        // The panel's centre in view pixels. The screen reports the pointer there as 240,160, as
        // the assertions below show.
        int x = panel.getWidth() / 2;
        int y = panel.getHeight() / 2;

        // pointer: it starts in the middle of the customer's screen; a tap clicks there, two fingers with the right
        // button, a double tap clicks twice
        tap(panel, x, y);
        // Two fingers, 40 px apart: the right button.
        tap(panel, x, y, x + 40, y);
        // A double tap gives two left clicks.
        doubleTap(panel, x, y);
        // Starting at index 0 assumes these are the first inputs of the test: 8 inputs, 2 per
        // click.
        assertInputs(0, "pointer 240,160 left", "pointer 240,160 no button", "pointer 240,160 right", "pointer 240,160 no button",
                "pointer 240,160 left", "pointer 240,160 no button", "pointer 240,160 left", "pointer 240,160 no button");
        // a drag moves the pointer, no button down
        drag(panel, 1, x, y, 30, 0);
        // The number of move inputs is not fixed, so the test waits until they stop arriving.
        awaitInputsSettled();
        // Skips the 8 click inputs checked above.
        List<String> moved = inputs().subList(8, inputs().size());
        // Every move keeps y at 160 and presses no button. At least 3 moves must arrive.
        assertTrue(moved.toString(), moved.size() >= 3 && moved.stream().allMatch(input -> input.endsWith(",160 no button")));
        String end = moved.get(moved.size() - 1);
        // Parses x out of the last input, for example "pointer 262,160 no button" gives 262.
        int pointerX = Integer.parseInt(end.substring("pointer ".length(), end.indexOf(',')));
        // The pointer ended right of its start at 240.
        assertTrue(end, pointerX > 250);
        // tap, then drag: the left button is held from the start to the end of the drag
        int before = inputs().size();
        // A tap, then at once a one-finger drag 30 px down.
        tapThenDrag(panel, 1, x, y, 0, 30);
        awaitInputsSettled();
        List<String> dragged = inputs().subList(before, inputs().size());
        // The press happens at the pointer's place (pointerX,160), not at the finger's place.
        assertEquals("pointer " + pointerX + ",160 left", dragged.get(0));
        // Every input but the last keeps the left button held.
        assertTrue(dragged.toString(), dragged.subList(0, dragged.size() - 1).stream().allMatch(input -> input.endsWith(" left")));
        end = dragged.get(dragged.size() - 1);
        // The release keeps x, while y has left 160.
        assertTrue(end, end.startsWith("pointer " + pointerX + ",") && end.endsWith(" no button") && !end.contains(",160 "));

        // three fingers, the middle one moving 150 down: the mouse wheel follows their centre (50 down)
        before = inputs().size();
        // Three fingers in a row at x-40, x and x+40, all at y-60.
        float[] xy = {x - 40, y - 60, x, y - 60, x + 40, y - 60};
        fingersDown(panel, xy);
        for (int step = 1; step <= 5; step++) {
            // xy[3] is the middle finger's y. Each step moves the centre by 30 / 3 = 10 px, so 50
            // px in all.
            xy[3] += 30;
            touch(panel, MotionEvent.ACTION_MOVE, xy);
        }
        fingersUp(panel, xy);
        awaitInputsSettled();
        // A 50 px move of the centre gives two wheel steps of -120 each.
        assertInputs(before, "wheel vertical -120", "wheel vertical -120");
        // three fingers: the mouse wheel (120 a click of 20 dp); pinch: zoom in; tap, then three fingers: the zoomed view moves
        before = inputs().size();
        // All three fingers move 50 down, so the centre moves 50 as before, giving the same two
        // steps.
        drag(panel, 3, x - 40, y - 60, 0, 50);
        assertInputs(before, "wheel vertical -120", "wheel vertical -120");
        // The zoom scale before the pinch.
        float scale = controller().getRegionTracker().getScale();
        // Fingers from 40 px to 120 px apart, three times the distance. The check asks for more
        // than double the scale.
        pinch(panel, x, y, 40, 120);
        assertTrue(controller().getRegionTracker().getScale() > scale * 2);
        // The zoomed view's offsets, for comparison after the pan.
        ZoomSnapshot zoomed = controller().getRegionTracker().buildSnapshot();
        // Tap then a three-finger drag 60 px left, which pans the zoomed view.
        tapThenDrag(panel, 3, x - 40, y, -60, 0);
        // The view offset's x has dropped, so the view moved left.
        assertTrue(controller().getRegionTracker().buildSnapshot().viewOffsetRange.getX() < zoomed.viewOffsetRange.getX());
        awaitInputsSettled();
        // Index before is from before the wheel drag, so these two wheel inputs are the only ones:
        // the pinch and the pan sent nothing.
        assertInputs(before, "wheel vertical -120", "wheel vertical -120");

        // keys typed on the panel: a letter, Enter, a character the keyboard has no key for
        before = inputs().size();
        // Keys go to the activity in front, which passes them on to the panel.
        Activity activity = app.current();
        key(activity, KeyEvent.KEYCODE_A);
        key(activity, KeyEvent.KEYCODE_ENTER);
        // This KeyEvent constructor makes an ACTION_MULTIPLE event carrying the text "é", for a
        // character no key code covers.
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "é", 0, 0));
        app.settle(100);
        // Each key arrives as a down and an up, named by the character or by its keysym name.
        assertInputs(before, "key 'a' down", "key 'a' up", "key Return down", "key Return up", "key 'é' down", "key 'é' up");

        // a three-finger tap asks for the soft keyboard; the extra keys row comes with it: a key, and Ctrl held for the next key
        before = inputs().size();
        // Three fingers 40 px apart, tapped together.
        tap(panel, x - 40, y, x, y, x + 40, y);
        // Checks that the app asked for the soft keyboard, then shrinks the display so the extra
        // keys row appears.
        systemShowsKeyboard(true);
        assertTrue(app.isShown("screen_sharing_extra_keyboard_keys"));
        app.click("ex_keyboard_tab");
        // Ctrl is latched: it goes down before the next key and up after that key's up, as the
        // expected order shows.
        app.click("ex_keyboard_control");
        app.click("ex_keyboard_f1");
        assertInputs(before, "key Tab down", "key Tab up", "key Control_L down", "key F1 down", "key F1 up", "key Control_L up");
        // When the keyboard goes, the extra keys row goes too.
        systemShowsKeyboard(false);
        assertFalse(app.isShown("screen_sharing_extra_keyboard_keys"));

        // paste: each character of the clipboard as a key
        before = inputs().size();
        // Pastes the clipboard's "ok" as one key pair per character.
        tapMenu(R.id.menu_session_screen_sharing_paste);
        assertInputs(before, "key 'o' down", "key 'o' up", "key 'k' down", "key 'k' up");

        // the customer's screen shows the last input: the panel follows
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);
        // The screen's picture names the last input upper-cased. That the panel shows it was
        // checked just above.
        assertEquals("KEY 'K' UP", screen.picture.getLastInput());
    }

    /**
     * Covers monitor choice, ctrl-alt-del, reboot, privacy screen, web browser control, helper
     * information, credential injection and gesture help.
     */
    @Test
    public void displaysRebootPrivacyWebHelperCredentialsAndGestureHelpReachTheCustomer() throws Exception {
        startSharing();

        // displays: a monitor (tapped in the dialog's drawing), then all of them again
        tapMenu(R.id.menu_session_screen_sharing_displays);
        // The monitor picker drawn inside the dialog in front.
        DisplaySelectionView displays = find(topDialog().getWindow().getDecorView(), DisplaySelectionView.class);
        // Drawn once, as on a real screen, before it is tapped. The bitmap is not used.
        drawn(displays);
        // A tap at three quarters of the width and half the height picks mon-2.
        tap(displays, displays.getWidth() * 3 / 4, displays.getHeight() / 2);
        // Waits for the first monitor selection message, then checks the screen shows that
        // monitor.
        awaitNotes(ThinMessageType.thinScreenSelectMonitor, 1);
        assertEquals("mon-2", screen.getShown().id);
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);
        // The button shows all monitors again: the second selection message, "all".
        tapButton("Show All");
        awaitNotes(ThinMessageType.thinScreenSelectMonitor, 2);
        assertEquals("all", screen.getShown().id);
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);
        assertNotes(ThinMessageType.thinScreenSelectMonitor, "select monitor mon-2", "select monitor all");
        // after each choice the app asks for the whole picture
        assertNotes(ThinMessageType.thinScreenGetUpdates, "get the whole picture", "get the whole picture");

        // ctrl-alt-del: the extra keys row's button sends the session's special action
        tapMenu(R.id.menu_session_screen_sharing_keyboard);
        // The extra keys row appears only once the keyboard takes its space.
        systemShowsKeyboard(true);
        app.click("ex_keyboard_ctrl_alt_del");
        systemShowsKeyboard(false);
        assertNotes(ThinMessageType.thinScreenSpecialAction, "special action ctrlaltdel");

        // reboot, each asked first: cancel, reboot, reboot in safe mode
        tapMenu(R.id.menu_session_screen_sharing_reboot);
        assertTrue(app.dialogText(), app.dialogText().contains("Reboot the remote computer?"));
        // Cancel sends nothing, so only two reboot notes are expected.
        tapButton("Cancel");
        tapMenu(R.id.menu_session_screen_sharing_reboot);
        tapButton("Reboot");
        tapMenu(R.id.menu_session_screen_sharing_reboot);
        tapButton("Reboot in Safe Mode");
        // Each reboot choice closed its dialog.
        assertFalse(app.dialogShown());
        assertNotes(ThinMessageType.thinScreenReboot, "reboot", "reboot in safe mode");

        // privacy display: on (the customer's display follows, the indicator shows), then off from the indicator
        assertFalse(app.isShown("screen_sharing_privacy_display_indicator"));
        // Turning the privacy screen on is confirmed by a toast. The indicator appears once the
        // state comes back.
        tapMenu(R.id.menu_session_screen_sharing_privacy);
        assertEquals("Privacy screen turned on.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.waitUntil(5000, () -> app.isShown("screen_sharing_privacy_display_indicator")));
        // The customer's screen is in privacy mode as well.
        assertTrue(screen.isPrivacy());
        // The indicator opens a confirmation dialog, rather than turning privacy off at once.
        app.click("screen_sharing_privacy_display_indicator");
        assertTrue(app.dialogText(), app.dialogText().contains("Turn off the privacy screen?"));
        tapButton("Yes");
        // Privacy goes off only after the confirmation, and the indicator goes with it.
        assertTrue(app.waitUntil(5000, () -> !app.isShown("screen_sharing_privacy_display_indicator")));
        assertFalse(screen.isPrivacy());

        // the customer's web browser, shown with its address
        assertTrue(app.screen().contains("https://intranet.example/"));
        // Each web item sends one control message with its button name, in tap order.
        tapMenu(R.id.menu_session_screen_sharing_web_back);
        tapMenu(R.id.menu_session_screen_sharing_web_forward);
        tapMenu(R.id.menu_session_screen_sharing_web_stop);
        tapMenu(R.id.menu_session_screen_sharing_web_refresh);
        assertNotes(ThinMessageType.thinRepWebBrowserControl, "web browser BackButton", "web browser ForwardButton", "web browser StopButton", "web browser RefreshButton");

        // helper information: opened, then ignored (the box goes once the customer's side clears it)
        assertTrue(app.screen().contains("The customer's printer is offline."));
        // Tapping the text opens the information. Ignore then asks the customer's side to close
        // it.
        app.click("screen_sharing_helper_info_text");
        app.click("screen_sharing_helper_info_ignore");
        assertNotes(ThinMessageType.thinRepSessionActivateHelperInfo, "helper information opened");
        assertNotes(ThinMessageType.thinRepSessionCloseHelperInfo, "helper information ignored");
        // The box goes only once the customer's side has cleared it, so the test waits.
        assertTrue(app.waitUntil(5000, () -> !app.isShown("screen_sharing_helper_info_box")));

        // credential injection
        tapMenu(R.id.menu_session_screen_sharing_ach);
        // One credential injection request, with nothing else needed.
        assertNotes(ThinMessageType.thinRepCredentialInjectionRequest, "credential injection");

        // the gesture help
        tapMenu(R.id.menu_session_screen_sharing_gesture_help);
        // The help dialog names at least the two-finger tap and the pinch.
        assertTrue(app.dialogText(), app.dialogText().contains("Two-finger tap: right click") && app.dialogText().contains("Pinch: zoom"));
        closeDialog();
        assertFalse(app.dialogShown());
    }

    /**
     * Covers the full screen activity: its picture, pointer and input, going back, and closing
     * when the customer ends sharing.
     */
    @Test
    public void fullScreenShowsTheSharedScreenGoesBackAndClosesWhenTheCustomerEndsSharing() throws Exception {
        startSharing();
        // Opens FullScreenSharingActivity, which becomes the current activity.
        tapMenu(R.id.menu_session_screen_sharing_fullscreen);
        assertTrue(app.current() instanceof FullScreenSharingActivity);
        View panel = app.find("full_screen_sharing_panel");
        assertNotNull(panel);
        // the full screen panel draws the customer's picture (blue and green halves) and the pointer
        Bitmap picture = drawn(panel);
        // More than 1000 pixels each near pure blue and pure green, within 8 per channel.
        assertTrue(count(picture, 0xff0000ff) > 1000 && count(picture, 0xff00ff00) > 1000);
        assertPointerDrawnInPanel("full_screen_sharing_panel");
        // input works there too
        key(app.current(), KeyEvent.KEYCODE_B);
        // The full screen panel's centre also maps to 240,160.
        tap(panel, panel.getWidth() / 2, panel.getHeight() / 2);
        // Index 0 holds because these are this test's first inputs.
        assertInputs(0, "key 'b' down", "key 'b' up", "pointer 240,160 left", "pointer 240,160 no button");

        // back: the session's tab, still sharing
        app.current().onBackPressed();
        app.settle(300);
        assertTrue(app.current() instanceof SessionActivity);
        assertEquals(ScreenShareController.SharingState.SHARING_YES, controller().getSharingState());

        // full screen again; the customer ends the sharing: full screen closes, the tab shows its help
        tapMenu(R.id.menu_session_screen_sharing_fullscreen);
        assertTrue(app.current() instanceof FullScreenSharingActivity);
        // The customer's side ends sharing, without the rep doing anything.
        appliance.command("desktop s-2 | end");
        // The full screen activity closes by itself, and the tab shows its help again.
        assertTrue(app.waitUntil(5000, () -> app.current() instanceof SessionActivity));
        assertEquals(ScreenShareController.SharingState.SHARING_NO, controller().getSharingState());
        assertTrue(app.screen(), app.screen().contains("Tap Start Screen Sharing to see the remote screen."));
    }

    // ---- the user's part ----

    private void startSharing() throws Exception {
        // Must run before any gesture on the panel, which is shown only while sharing.
        tapMenu(R.id.menu_session_screen_sharing_start);
        assertTrue(app.waitUntil(5000, () -> controller().getSharingState() == ScreenShareController.SharingState.SHARING_YES));
        // Also waits for the whole first picture in full color.
        assertShowsThePicture(ScreenFormat.thinScreenFormat24);
    }

    /** Taps an item of the toolbar's menu (an action or the overflow), which must be shown and enabled. */
    private void tapMenu(int itemId) {
        // The toolbar of the current activity. Its menu holds both the action items and the
        // overflow items.
        Toolbar toolbar = (Toolbar) app.find("activity_toolbar");
        MenuItem item = toolbar.getMenu().findItem(itemId);
        // Fails early when an item is hidden or disabled, naming it by its title.
        assertTrue(item.getTitle() + " is not shown", item.isVisible());
        assertTrue(item.getTitle() + " is disabled", item.isEnabled());
        // Runs the item as a tap would, then gives the app 200 ms to react.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        app.settle(200);
    }

    private Dialog topDialog() {
        // The dialogs the screen shows. The last one is taken as the one in front.
        List<Dialog> dialogs = ScreenText.shownDialogs();
        assertFalse("No dialog", dialogs.isEmpty());
        return dialogs.get(dialogs.size() - 1);
    }

    /** Taps the button with this label in the dialog in front. */
    private void tapButton(String label) {
        // Collects every Button in the dialog's view tree, depth first.
        List<Button> buttons = new ArrayList<>();
        collect(topDialog().getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            // Only shown buttons count. contentEquals compares with the CharSequence getText
            // returns, and the first match is clicked.
            if (button.isShown() && label.contentEquals(button.getText())) {
                button.performClick();
                app.settle(200);
                return;
            }
        }
        // The error lists the dialog's text, so the labels present can be seen.
        throw new AssertionError("No button " + label + ":\n" + app.dialogText());
    }

    /** Taps the row with this text in the list of the dialog in front. */
    private void tapListItem(String label) {
        // The first ListView in the dialog.
        ListView list = find(topDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the adapter item's toString against the label, then clicks it with the child
            // at the same index and the adapter's item id.
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                app.settle(200);
                return;
            }
        }
        // Fails with the dialog's text when no row has the label.
        throw new AssertionError("No row " + label + ":\n" + app.dialogText());
    }

    /** Back on the dialog in front. */
    private void closeDialog() {
        // Closes the dialog in front the way the back key does.
        topDialog().onBackPressed();
        app.settle(200);
    }

    private static void key(Activity activity, int keyCode) {
        // Down, then up, with no time between them and no meta state.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void touch(View view, int action, float... xy) {
        // Down time and event time are both now, for every event.
        long now = SystemClock.uptimeMillis();
        // One pointer per (x, y) pair, with pointer ids 0 to n-1 by position in the array.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        // No meta or button state, precision 1, device 0, no edge flags, source or flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatch has returned.
        event.recycle();
    }

    /** Fingers down at these points (x, y, x, y ...), then up again; the tap counts once the double tap time is over. */
    private void tap(View view, float... xy) {
        // All fingers down, then all up, with no moves between.
        fingersDown(view, xy);
        fingersUp(view, xy);
        // 400 ms lets the double-tap time run out, so the tap counts on its own.
        app.settle(400);
    }

    /** Two taps within the double tap time. */
    private void doubleTap(View view, float x, float y) {
        float[] xy = {x, y};
        // The first tap, without waiting.
        fingersDown(view, xy);
        fingersUp(view, xy);
        // A single step keeps the second tap within the double-tap time.
        app.step();
        tap(view, xy);
    }

    private void fingersDown(View view, float[] xy) {
        // The fingers go down one by one, each event carrying the fingers down so far. With 3
        // fingers: ACTION_DOWN with one, then POINTER_DOWN | 1 << P with two, then POINTER_DOWN |
        // 2 << P with three.
        for (int n = 1; n <= xy.length / 2; n++) {
            float[] down = java.util.Arrays.copyOf(xy, n * 2);
            touch(view, n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (n - 1) << P, down);
        }
    }

    private void fingersUp(View view, float[] xy) {
        // The reverse order: the last finger leaves first, and the event ending with ACTION_UP
        // carries only the first finger.
        for (int n = xy.length / 2; n >= 1; n--) {
            float[] up = java.util.Arrays.copyOf(xy, n * 2);
            touch(view, n == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP | (n - 1) << P, up);
        }
    }

    /** Fingers down and up (a tap), then at once (within the double tap time) a drag. */
    private void tapThenDrag(View view, int fingers, float x, float y, float dx, float dy) {
        // The fingers are 40 px apart along x, as drag() places them, so the drag starts where the
        // tap was.
        float[] xy = new float[fingers * 2];
        for (int i = 0; i < fingers; i++) {
            xy[i * 2] = x + i * 40;
            xy[i * 2 + 1] = y;
        }
        fingersDown(view, xy);
        fingersUp(view, xy);
        // A single step keeps the drag within the double-tap time of the tap.
        app.step();
        drag(view, fingers, x, y, dx, dy);
    }

    /** Fingers (40 px apart) down at x, y, moved by dx, dy in five steps, then up. */
    private void drag(View view, int fingers, float x, float y, float dx, float dy) {
        // The fingers start 40 px apart along x, all at y.
        float[] xy = new float[fingers * 2];
        for (int i = 0; i < fingers; i++) {
            xy[i * 2] = x + i * 40;
            xy[i * 2 + 1] = y;
        }
        fingersDown(view, xy);
        for (int step = 1; step <= 5; step++) {
            for (int i = 0; i < fingers; i++) {
                // Each step moves every finger by a fifth, for example dx 30 gives 6 px a step.
                xy[i * 2] += dx / 5;
                xy[i * 2 + 1] += dy / 5;
            }
            touch(view, MotionEvent.ACTION_MOVE, xy);
        }
        fingersUp(view, xy);
        // Waits past the double-tap time before the next gesture.
        app.settle(400);
    }

    /** Two fingers around x, y, from apart to farther apart. */
    private void pinch(View view, float x, float y, float from, float to) {
        // Two fingers on one row, centred on x.
        float[] xy = {x - from / 2, y, x + from / 2, y};
        fingersDown(view, xy);
        for (int step = 1; step <= 5; step++) {
            // The half distance grows linearly: from 40 to 120 gives 28 at step 1 and 60 at step
            // 5.
            float half = (from + (to - from) * step / 5) / 2;
            xy[0] = x - half;
            xy[2] = x + half;
            touch(view, MotionEvent.ACTION_MOVE, xy);
        }
        fingersUp(view, xy);
        app.settle(400);
    }

    /**
     * The system's part: the soft keyboard the app asked for takes (or gives back) the lower part
     * of the window, as the visible display frame the app reads shows; the layout listeners run.
     */
    private void systemShowsKeyboard(boolean shown) {
        Activity activity = app.current();
        if (shown) {
            // Checked only on showing. Hiding needs no request from the app.
            assertTrue("The app did not ask for the keyboard",
                    shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        }
        Display display = ShadowDisplay.getDefaultDisplay();
        // The keyboard takes 200 px off the bottom of the decor view's height, or none when
        // hidden.
        int height = activity.getWindow().getDecorView().getHeight() - (shown ? 200 : 0);
        shadowOf(display).setHeight(height);
        shadowOf(display).setRealHeight(height);
        // Runs the global layout listeners, through which the app sees the new height.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        app.settle(300);
    }

    // ---- what the screen shows ----

    private ScreenShareController controller() {
        // The backend's controller, which holds the sharing state, the frame buffer and the zoom
        // tracker.
        return ((RepBackend) app.server()).getScreenShareController();
    }

    /**
     * Waits until the app has taken in the batches of updates sent so far, and the panel's frame
     * buffer holds the picture of the last batch it took in, sent in this format: each pixel as the
     * format shows its colour (the frame buffer keeps 5-6-5 bits a pixel).
     */
    private void assertShowsThePicture(ScreenFormat format) {
        // Compares each frame buffer pixel with the sent pixel as the format can show it.
        assertShowsTheSentPicture(format, (sent, shown) -> {
            for (int i = 0; i < shown.length; i++) {
                // TileEncoder.shown gives the colour the format keeps for the sent pixel.
                int want = TileEncoder.shown(sent.pixels[i], format);
                // 16 per channel allows for the 5-6-5 bits a pixel of the frame buffer.
                if (!near(shown[i], want, 16)) {
                    // The pixel's place from its index: with a width of 100, index 250 is 50,2.
                    return "pixel " + i % sent.part.width + "," + i / sent.part.width + " is " + Integer.toHexString(shown[i]) + ", not "
                            + Integer.toHexString(want);
                }
            }
            // Null means no difference.
            return null;
        });
    }

    /**
     * As assertShowsThePicture, for the picture sent as lossy VP9 (format 64): inside its solid areas
     * (7x7 pixels of one colour) each pixel's colour, and in the clock's row (ScreenPicture: x 8 to
     * 232, y 42, 21 rows high, yellow on blue) each pixel's brightness.
     */
    private void assertShowsThePictureAsVideo() {
        // VP9 is lossy, so exact pixels are compared only where the picture is flat, plus the
        // clock's brightness.
        assertShowsTheSentPicture(ScreenFormat.thinScreenFormat64, (sent, shown) -> {
            int width = sent.part.width;
            int[] expected = sent.pixels;
            // A 3-pixel border is skipped, so the 7x7 window of solid() stays inside the picture.
            for (int y = 3; y < sent.part.height - 3; y++) {
                for (int x = 3; x < width - 3; x++) {
                    int i = y * width + x;
                    // Only pixels inside a flat 7x7 area are checked, within 16 per channel.
                    if (solid(expected, width, x, y) && !near(shown[i], expected[i], 16)) {
                        return "pixel " + x + "," + y + " is " + Integer.toHexString(shown[i]) + ", not " + Integer.toHexString(expected[i]);
                    }
                }
            }
            // The clock's rows, 42 to 62, x 8 to 231. Brightness may differ by up to 48, since
            // colour around the digits' edges is not kept.
            for (int y = 42; y < 42 + 21; y++) {
                for (int x = 8; x < 232; x++) {
                    int i = y * width + x;
                    if (Math.abs(brightness(shown[i]) - brightness(expected[i])) > 48) {
                        return "clock pixel " + x + "," + y + " is " + Integer.toHexString(shown[i]) + ", not " + Integer.toHexString(expected[i]);
                    }
                }
            }
            return null;
        });
    }

    /** Waits until mismatch finds no difference between the picture sent and the frame buffer's pixels (see assertShowsThePicture). */
    private void assertShowsTheSentPicture(ScreenFormat format, BiFunction<ScreenArea.Sent, int[], String> mismatch) {
        // The number of batches sent when the check starts. The app must take in at least that
        // many, so a picture sent earlier is not mistaken for a current one.
        long sentSoFar = screen.batches();
        // Holds the last mismatch found while waiting, for the failure message.
        String[] found = new String[1];
        // The check is retried until it finds no mismatch or 5 s have passed.
        boolean same = app.waitUntil(5000, () -> (found[0] = sentPictureMismatch(format, sentSoFar, mismatch)) == null);
        assertTrue("The panel does not show the customer's picture: " + found[0], same);
    }

    private String sentPictureMismatch(ScreenFormat format, long sentSoFar, BiFunction<ScreenArea.Sent, int[], String> mismatch) {
        // The app is still behind the batches sent when the check started.
        if (batchesTakenIn < sentSoFar) {
            return "the app has taken in " + batchesTakenIn + " of the " + sentSoFar + " batches sent";
        }
        // The batch whose number equals the count taken in, that is, the last batch the app took
        // in.
        ScreenArea.Sent sent = screen.sent(batchesTakenIn);
        // The screen keeps only some of its batches. Null means this one is gone.
        if (sent == null) {
            return "the stand-in no longer keeps batch " + batchesTakenIn;
        }
        // A batch sent before a format change is not compared, so the wait goes on.
        if (sent.format != format) {
            return "batch " + batchesTakenIn + " was sent in " + sent.format;
        }
        Bitmap frame = controller().getFrameBuffer().getBitmap();
        // A change of monitor or size shows up here, before any pixel is read.
        if (frame.getWidth() != sent.part.width || frame.getHeight() != sent.part.height) {
            return "frame buffer " + frame.getWidth() + "x" + frame.getHeight() + ", picture " + sent.part.width + "x" + sent.part.height;
        }
        int[] shown = new int[sent.part.width * sent.part.height];
        // Reads the bitmap row by row into an array laid out like sent.pixels.
        frame.getPixels(shown, 0, sent.part.width, 0, 0, sent.part.width, sent.part.height);
        return mismatch.apply(sent, shown);
    }

    private static boolean near(int a, int b, int tolerance) {
        // Shifts 0, 8 and 16 are blue, green and red. Alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            // Each channel may differ by at most the tolerance: 0xff102030 and 0xff1f2030 differ
            // by 15 in red, which passes at 16.
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > tolerance) {
                return false;
            }
        }
        return true;
    }

    /** Whether the 7x7 pixels around x, y are all one colour. */
    private static boolean solid(int[] pixels, int width, int x, int y) {
        // The caller keeps x and y at least 3 pixels from every edge, so the indexes stay in
        // range.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                // Any pixel differing from the centre pixel makes the area not solid.
                if (pixels[(y + dy) * width + x + dx] != pixels[y * width + x]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int brightness(int argb) {
        // Weights 299, 587 and 114 over 1000: white gives 255, pure blue 29.
        return ((argb >> 16 & 0xff) * 299 + (argb >> 8 & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
    }

    /** The pointer's image (magenta) is drawn at the pointer's place in the panel. */
    private void assertPointerDrawnInPanel(String panelId) {
        // The pointer is looked for in the drawn view, not in the frame buffer.
        View panel = app.find(panelId);
        Bitmap drawn = drawn(panel);
        ZoomSnapshot snapshot = controller().getRegionTracker().buildSnapshot();
        // The tip in view pixels: the view offset plus the content offset times the zoom scale,
        // rounded.
        int tipX = Math.round(snapshot.viewOffsetRange.getX() + snapshot.contentOffset.getX() * snapshot.zoomScale);
        int tipY = Math.round(snapshot.viewOffsetRange.getY() + snapshot.contentOffset.getY() * snapshot.zoomScale);
        int found = 0;
        // Scans an 11 x 16 box from the tip, cut off at the bitmap's edges.
        for (int y = tipY; y < tipY + 16 && y < drawn.getHeight(); y++) {
            for (int x = tipX; x < tipX + 11 && x < drawn.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                // Counts magenta: red and blue above 160, green below 96.
                if ((c >> 16 & 0xff) > 160 && (c >> 8 & 0xff) < 96 && (c & 0xff) > 160) {
                    found++;
                }
            }
        }
        // More than 5 such pixels count as the pointer being there.
        assertTrue("No pointer at " + tipX + "," + tipY, found > 5);
    }

    /** The view drawn as the screen would show it (a view is drawn before the user sees and taps it). */
    private static Bitmap drawn(View view) {
        // The bitmap has the view's current size, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view tree into the bitmap, as the screen would show it.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Counts pixels within 8 per channel of the colour. Alpha is ignored.
                if (near(bitmap.getPixel(x, y), color, 8)) {
                    found++;
                }
            }
        }
        return found;
    }

    // ---- what the stand-in received ----

    /** What the stand-in made of each message of this type, in order. */
    private List<String> notes(ThinMessageType type) {
        List<String> notes = new ArrayList<>();
        // Notes in the order the appliance received the messages. A note may be null before the
        // appliance has read the message.
        for (Received message : appliance.received(type)) {
            notes.add(message.note);
        }
        return notes;
    }

    /** Steps (the app's clock runs) until the stand-in has count messages of this type; their notes. */
    private List<String> awaitNotes(ThinMessageType type, int count) {
        // Waits for at least count messages of this type, while the app's clock runs.
        app.waitUntil(5000, () -> appliance.received(type).size() >= count);
        return notes(type);
    }

    /** Waits for the stand-in to have all the messages of this type, then compares what it made of them. */
    private void assertNotes(ThinMessageType type, String... expected) {
        // Waits until every note is filled in and there are enough of them. Then the comparison is
        // exact, so an extra message fails.
        app.waitUntil(5000, () -> !notes(type).contains(null) && notes(type).size() >= expected.length);
        assertEquals(List.of(expected), notes(type));
    }

    /** Waits for the customer's screen to have the inputs from this index on, then compares them. */
    private void assertInputs(int from, String... expected) {
        // Waits for enough inputs from index from. Extra inputs after them also fail the
        // comparison.
        app.waitUntil(5000, () -> inputs().size() >= from + expected.length);
        assertEquals(List.of(expected), inputs().subList(from, inputs().size()));
    }

    /** Waits until no more input arrives for a while. */
    private void awaitInputsSettled() {
        int count;
        // Checks every 150 ms and stops at the first pause with no new input.
        do {
            count = inputs().size();
            app.settle(150);
        } while (inputs().size() != count);
    }

    /** The pointer, wheel and key input the customer's screen received, in order. */
    private List<String> inputs() {
        // The copy is made while holding the list's monitor, so later inputs do not change what
        // the caller holds.
        synchronized (screen.inputs) {
            return new ArrayList<>(screen.inputs);
        }
    }

    private static <T> T find(View view, Class<T> type) {
        // The first match in depth-first order, or null when there is none.
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        // The view itself comes before its children, so matches are in pre-order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Descends only into ViewGroups, child by child.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
