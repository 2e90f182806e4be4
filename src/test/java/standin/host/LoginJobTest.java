/*
 * Drives the login screen end to end under Robolectric against a local Appliance, with
 * ShadowSslSocketFactory in place of the platform's SSL sockets. AppHarness starts the appliance
 * before each test and stops it after. Each test launches the app and enters a host so the host
 * check runs, then takes one way in: password, invite key, deep link, SAML web view, two-factor
 * code, managed configuration or the auto-fill action. It then asserts both the screen reached and
 * what the appliance recorded. A second Appliance, held in other, is built only by tests that need
 * a host that answers differently, and tearDown stops it as well.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import app.thin.message.ThinMessageType;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.thinrep.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Appliance;
import standin.DataFile;
import standin.HostCheckArea;
import standin.Received;

/**
 * The login (issue 11): every way in, tried as a new user would against the stand-in appliance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class LoginJobTest {
    /**
     * Package of the companion app; the other-console test checks the store link and the launch
     * intent against it and registers a launcher activity under it.
     */
    private static final String COMPANION = "com.lantarex.thinacc.android";

    /**
     * JUnit 4 makes a new instance of the class for every test, so each test gets its own harness
     * and no app state carries over between tests.
     */
    private final AppHarness app = new AppHarness();
    /**
     * Stays null unless a test builds a second host, which is why tearDown checks it before
     * stopping.
     */
    private Appliance other;

    @Before
    public void setUp() throws Exception {
        // The appliance must be running before any test calls host(), since the host name comes
        // from it.
        app.startAppliance();
    }

    @After
    public void tearDown() {
        app.stop();
        if (other != null) {
            other.stop();
        }
    }

    private String host() {
        return app.getAppliance().getHost();
    }

    /**
     * Reads the text of an EditText found by its id name; the cast throws ClassCastException if
     * the view has another type.
     */
    private String text(String idName) {
        return ((EditText) app.find(idName)).getText().toString();
    }

    /**
     * Collects the note of every login message the appliance received, in the order received()
     * returns them. A count and the kind of each login can then be asserted, e.g. a second start
     * with remembered credentials yields two identical user notes.
     */
    private List<String> loginNotes() {
        List<String> notes = new ArrayList<>();
        for (Received message : app.getAppliance().received(ThinMessageType.thinRepLogin)) {
            notes.add(message.note);
        }
        return notes;
    }

    /**
     * Polls for up to 30 seconds until the front activity is of this class and returns false on
     * timeout; callers turn that into a failure message that shows the screen text.
     */
    private boolean opened(Class<?> activity) {
        return app.waitUntil(30000, () -> activity.isInstance(app.current()));
    }

    @Test
    public void theHostCheckFetchesTheWaysInAsTheHostIsTyped() {
        // The appliance's request log is captured so the test can assert that the host check
        // requested the mechanism list with version 2 and got status 200.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        app.getAppliance().setLog(new PrintStream(log, true));
        app.launch();
        app.enterHost(host());

        assertNull(app.hostError());
        assertTrue(log.toString(), log.toString().contains("GET /get_mech_list.ns?version=2 -> 200"));
        String screen = app.screen();
        // The screen text shows the spinner with password login selected and all three ways in
        // offered, followed by the password form's fields and submit button.
        assertTrue(screen, screen.contains("[Username and password v] (Username and password, Invite key, SAML single sign-on)"));
        assertTrue(screen, app.isShown("login_user_edit_text") && app.isShown("login_remember_creds_checkbox") && app.isShown("login_submit"));
    }

    @Test
    public void theHostCheckRefusesATypedSchemeABadPortAndAHostThatIsNoAppliance() throws Exception {
        // a plain local server: its page is not the appliance's answer
        other = new Appliance(DataFile.of(), Collections.singletonList(appliance -> appliance.onHttp("/get_mech_list.ns",
                (method, target, headers) -> new Appliance.HttpReply(200, "text/html", "<html><body>It works!</body></html>\n"))));
        // The second server answers the mechanism-list path with status 200 but an HTML page, so a
        // successful status alone must not pass the host check.
        other.start(0);
        app.launch();

        // A typed scheme is refused before the host is checked, and no submit button appears.
        app.enterHost("https://" + host());
        assertEquals("Enter the host name without a protocol such as https://.", app.hostError());
        assertFalse(app.isShown("login_submit"));
        // Port 99999 is above 65535, the largest TCP port, so the address is rejected as not a
        // valid host name.
        app.enterHost("localhost:99999");
        assertEquals("The address is not a valid host name.", app.hostError());
        app.enterHost(other.getHost());
        // The answer's content, not its status, marks this host as no appliance.
        assertEquals("The host is not an appliance.", app.hostError());
        assertFalse(app.isShown("login_submit"));

        app.enterHost(host());
        assertTrue(app.isShown("login_submit"));
        // Clearing the host is not an error: the message goes away, and neither the submit button
        // nor the user field stays shown.
        app.type("login_host_checker_edit_text", "");
        assertNull(app.hostError());
        assertFalse(app.screen(), app.isShown("login_submit") || app.isShown("login_user_edit_text"));
    }

    @Test
    public void theEyeShowsThePasswordWithTheCursorKeptAndALeftHostCheckRunsAgain() {
        app.launch();
        app.enterHost(host());
        EditText password = app.type("login_pass_edit_text", "secret");
        password.setSelection(3);
        // A finger lift one pixel left of the field's right padding edge at y=1 lands in the end
        // area where the eye sits; the tap must switch the input type to a visible password.
        password.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, password.getWidth() - password.getPaddingRight() - 1, 1, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // The cursor placed at 3 must still be at 3 after the input type changes.
        assertEquals(3, password.getSelectionStart());
        app.type("login_pass_edit_text", "");

        // the app left while the host is checked: the check can be run again on return
        app.type("login_host_checker_edit_text", host());
        app.leave();
        // Saving the instance state while the app is away is what the platform does before it may
        // stop the activity. On return the test expects a refresh button that runs the check
        // again, not a finished result.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(app.current(), new Bundle());
        app.comeBack();
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.isShown("login_host_checker_refresh_button")));
        app.click("login_host_checker_refresh_button");
        // Tapping refresh runs the check again; a passing check brings back the submit button.
        assertTrue(app.screen(), app.waitUntil(20000, () -> app.isShown("login_submit")));
    }

    @Test
    public void aHostThatRefusesTheTunnelIsNoApplianceAndItsConnectionsAreClosed() throws Exception {
        // the host check passes, the tunnel is refused: CONNECT, then the GET handshake on a second connection
        other = new Appliance(DataFile.of(), Arrays.asList(new HostCheckArea(),
                appliance -> appliance.onHttp("/ns", (method, target, headers) -> new Appliance.HttpReply(403, "text/plain", "Refused\n"))));
        other.start(0);
        // CREATED is a static list shared across tests, so the size taken before launch marks
        // where this test's sockets begin.
        int before = ShadowSslSocketFactory.CREATED.size();
        app.launch();
        app.logIn(other.getHost(), "alice", "secret");

        assertTrue(app.screen(), app.dialogText().contains("The host is not an appliance."));
        List<Socket> tunnels = ShadowSslSocketFactory.CREATED.subList(before, ShadowSslSocketFactory.CREATED.size());
        // Exactly two sockets, one for the CONNECT and one for the GET handshake after it; both
        // must be closed, so the refused host leaves no connection open.
        assertEquals(2, tunnels.size());
        assertTrue(tunnels.get(0).isClosed() && tunnels.get(1).isClosed());
    }

    @Test
    public void rememberedCredentialsAreFilledBackOnTheNextStart() throws Exception {
        app.launch();
        app.enterHost(host());
        app.click("login_remember_creds_checkbox");
        app.submitPassword("alice", "secret");
        assertNotNull(app.screen(), app.current(MainActivity.class));
        assertEquals(List.of("user alice"), loginNotes());
        // the account has the type of the app's authenticator
        XmlResourceParser authenticator = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.authenticator);
        while (authenticator.getName() == null || !authenticator.getName().equals("account-authenticator")) {
            authenticator.next();
        }
        // The account type is read from the app's authenticator resource rather than written out,
        // so the check follows whatever type the app declares.
        String type = authenticator.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals("alice", accounts[0].name);

        // A full stop and a new launch, so the filled-in host and credentials can only come from
        // what the first login stored.
        app.stopApp();
        app.launch();
        // the host comes back and is checked; the app asks for the accounts permission
        assertTrue(app.waitUntil(20000, () -> app.isShown("login_submit")));
        assertEquals(host(), text("login_host_checker_edit_text"));
        // The user and password fields are checked only after the accounts permission is granted.
        assertTrue(app.allowRequestedPermissions());
        assertEquals("alice", text("login_user_edit_text"));
        assertEquals("secret", text("login_pass_edit_text"));
        assertTrue(((CheckBox) app.find("login_remember_creds_checkbox")).isChecked());
        app.click("login_submit");
        assertTrue(app.screen(), opened(MainActivity.class));
        // Two identical notes: the remembered credentials log in as the same user as the first
        // login did.
        assertEquals(List.of("user alice", "user alice"), loginNotes());
    }

    @Test
    public void anInviteKeyLogsInAndOpensTheSession() {
        app.launch();
        app.enterHost(host());
        app.choose("login_option_spinner", "Invite key");
        // The key is sent as typed, and the appliance's note echoes it back.
        app.type("login_invite_key_edit", "4711-0815");
        app.click("login_submit");

        assertTrue(app.screen(), opened(SessionActivity.class));
        assertEquals(List.of("invite key 4711-0815"), loginNotes());
    }

    @Test
    public void aDeepLinkWithHostAndKeyLogsIn() {
        // as a browser hands it over: the manifest's VIEW filter picks the login screen
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("lantarex-rep://" + host() + "?4711-0815")));

        assertTrue(app.screen(), opened(SessionActivity.class));
        assertEquals(List.of("invite key 4711-0815"), loginNotes());
    }

    @Test
    public void samlSignInThroughTheWebViewLogsIn() throws Exception {
        app.launch();
        app.enterHost(host());
        app.choose("login_option_spinner", "SAML single sign-on");
        app.click("login_submit");
        assertTrue(app.waitUntil(5000, () -> app.isShown("login_web_view")));

        // the web view's part: load the page, then run the script the app injects into it
        WebView webView = (WebView) app.find("login_web_view");
        // The app loads this path on the host over HTTPS for the SAML sign-in.
        String page = "https://" + host() + "/saml/mobile";
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // Robolectric loads no pages, so the test calls the client's start and finish callbacks
        // itself; after the finish, the last loaded URL must be a javascript: URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        // The page's token is fetched here because the injected script does not run in
        // Robolectric.
        final String token = tokenOf(page);
        final Object bridge = shadowOf(webView).getJavascriptInterface("samlTokenReceiver");
        // The platform calls JavaScript interface methods on its own background thread named
        // JavaBridge, so the bridge is called off the main thread the same way. join waits for the
        // call to return before the screen is checked.
        Thread javaBridge = new Thread("JavaBridge") {
            @Override
            public void run() {
                try {
                    Method giveToken = bridge.getClass().getMethod("giveToken", String.class);
                    // setAccessible lets reflection call the method even when the bridge's class
                    // is not public.
                    giveToken.setAccessible(true);
                    giveToken.invoke(bridge, token);
                } catch (ReflectiveOperationException e) {
                    // run cannot throw checked exceptions, so reflection failures are rethrown
                    // unchecked. An exception on this thread does not fail the test by itself; the
                    // assertions after join do.
                    throw new IllegalStateException(e);
                }
            }
        };
        javaBridge.start();
        javaBridge.join();

        assertTrue(app.screen(), opened(MainActivity.class));
        assertEquals(List.of("SAML token"), loginNotes());
        // No crash may be recorded, including any raised by handling the token off the main
        // thread.
        assertTrue(app.crashes().isEmpty());
    }

    /** The page's data-rep-token, as the injected script finds it. */
    private static String tokenOf(String page) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(page).openConnection();
        try (InputStream in = connection.getInputStream()) {
            Matcher matcher = Pattern.compile("data-rep-token=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(matcher.find());
            return matcher.group(1);
        }
    }

    @Test
    public void theTwoFactorCodeIsAskedOnceThenTheStoredHashLogsIn() {
        app.launch();
        app.logIn(host(), "bob", "secret");
        // This user's login asks for a second-factor code in a dialog before reaching the main
        // screen.
        assertTrue(app.screen(), app.dialogText().contains("Enter the code from your authenticator app."));
        app.type("password_edit", "123456");
        app.clickText("OK");
        assertTrue(app.screen(), opened(MainActivity.class));

        app.stopApp();
        app.launch();
        // After a full restart the same login reaches the main screen with no code dialog, because
        // the hash stored the first time is used.
        app.logIn(host(), "bob", "secret");
        assertNotNull(app.screen(), app.current(MainActivity.class));
        // The single challenge note between the two user logins shows that the code was asked for
        // only once.
        assertEquals(List.of("user bob", "challenge challenge-1", "user bob"), loginNotes());
    }

    @Test
    public void managedConfigurationLocksTheHost() throws Exception {
        Bundle restrictions = new Bundle();
        // These keys must match the restriction keys the manifest declares, which the end of the
        // test checks.
        restrictions.putBoolean("URLLocked", true);
        restrictions.putString("ApplianceURL", host());
        app.setRestrictions(restrictions);
        app.launch();

        assertTrue(app.waitUntil(20000, () -> app.isShown("login_submit")));
        assertEquals(host(), text("login_host_checker_edit_text"));
        // A locked host is still filled in and checked, but the field is disabled.
        assertFalse(app.find("login_host_checker_edit_text").isEnabled());
        app.submitPassword("alice", "secret");
        assertNotNull(app.screen(), app.current(MainActivity.class));
        // the keys an admin can set, as the manifest declares them
        List<String> keys = new ArrayList<>();
        for (RestrictionEntry entry : ((RestrictionsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.RESTRICTIONS_SERVICE)).getManifestRestrictions(RuntimeEnvironment.getApplication().getPackageName())) {
            keys.add(entry.getKey());
        }
        assertTrue(keys.toString(), keys.contains("URLLocked") && keys.contains("ApplianceURL"));
    }

    @Test
    public void theAutoFillSiteActionFillsTheHost() {
        // Unlike managed configuration, this action fills in and checks the host but leaves the
        // field editable.
        app.launch(new Intent("com.lantarex.thinrep.android.AUTO_FILL_SITE").putExtra("auto_fill_site", host()));

        assertTrue(app.waitUntil(20000, () -> app.isShown("login_submit")));
        assertEquals(host(), text("login_host_checker_edit_text"));
        assertTrue(app.find("login_host_checker_edit_text").isEnabled());
    }

    @Test
    public void theOtherConsoleDialogOpensTheCompanionAppOrItsStorePage() throws Exception {
        List<String> lines = new ArrayList<>();
        // Copies the shared data file, replacing every line that starts with product, so the
        // appliance reports a different product than this app serves.
        for (String line : Files.readAllLines(AppHarness.DATA_FILE)) {
            lines.add(line.startsWith("product") ? "product bpam" : line);
        }
        // The running appliance is stopped before one with the changed data file starts.
        app.getAppliance().stop();
        app.startAppliance(new DataFile("product bpam", lines));
        app.launch();

        app.enterHost(host());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_product_match), app.hostError());
        assertTrue(app.dialogText(), app.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.ask_other_console_download)));
        app.clickText(RuntimeEnvironment.getApplication().getString(R.string.yes));
        // Without the companion installed, Yes sends a market intent to the store page for its
        // package.
        assertEquals(Uri.parse("market://details?id=" + COMPANION), app.otherIntents().get(0).getData());

        // with the companion app installed, the dialog opens it with the host
        ComponentName launcher = new ComponentName(COMPANION, COMPANION + ".LoginActivity");
        // Registers an activity with a main launcher filter under the companion package, so the
        // app's package-manager lookup finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The host is cleared first so that entering it again starts a new check and the dialog is
        // asked again.
        app.type("login_host_checker_edit_text", "");
        app.enterHost(host());
        assertTrue(app.dialogText(), app.dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.ask_other_console_open)));
        app.clickText(RuntimeEnvironment.getApplication().getString(R.string.yes));
        // Index 1 is the second intent sent outside the app; index 0 was the store link.
        Intent open = app.otherIntents().get(1);
        assertEquals(COMPANION, open.getComponent().getPackageName());
        assertEquals(host(), open.getStringExtra("auto_fill_site"));
    }

    @Test
    public void aLoginThatEndsWhileTheLoginScreenIsAwayOpensTheMainScreenOnItsReturn() {
        app.launch();
        app.enterHost(host());
        app.type("login_user_edit_text", "alice");
        app.type("login_pass_edit_text", "secret");
        // performClick and an immediate leave, so the login is still running when the login screen
        // goes away.
        app.find("login_submit").performClick();
        app.leave();

        // Waits for the appliance to record the login rather than for a screen change, since the
        // app is away.
        assertTrue(app.waitUntil(20000, () -> !app.getAppliance().loggedIn().isEmpty()));
        app.settle(500);
        // While the app is away, the login screen stays in front; it may switch to the main screen
        // only on return.
        assertNotNull(app.current(RepLoginActivity.class));
        app.comeBack();
        assertTrue(app.screen(), opened(MainActivity.class));
    }
}
