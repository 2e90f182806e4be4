package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.thin.message.ThinMessageType;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.RepLoginActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (issue 10): the README's start dialogue shows the login screen, the form again when
 * the password is left empty, the stand-in's refusal of a wrong password and, with the data file's
 * user, the main screen with the data file's queues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class StartJobTest {
    @Test
    public void theStartShowsTheLoginScreenThenTheMainScreenWithTheQueues() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // host: the default (the stand-in's); an empty password, a wrong one, the data file's; then quit
        new StartSession().session(new BufferedReader(new StringReader("\nalice\n\nalice\nwrong\nalice\nsecret\nquit\n")),
                new PrintStream(printed, true, "UTF-8"), 0, AppHarness.DATA_FILE);
        String output = new String(printed.toByteArray(), StandardCharsets.UTF_8);

        // Each section runs from one title to the next. If a title is missing, indexOf gives -1
        // and substring throws, so the test also fails when a step was never reached.
        String login = output.substring(output.indexOf("---------- The login screen"), output.indexOf("---------- Host checked"));
        assertTrue(output, login.contains("== RepLoginActivity") && login.contains("[login_host_checker_edit_text: (Site address)]"));
        String disabled = output.substring(output.indexOf("---------- Log In stays disabled"), output.indexOf("---------- Login refused"));
        // The disabled form was never submitted, so unlike the refused login it must show no
        // dialog.
        assertTrue(output, disabled.contains("[ Log In ] (disabled)") && !disabled.contains("-- dialog --"));
        String refused = output.substring(output.indexOf("---------- Login refused"), output.indexOf("---------- Logged in"));
        assertTrue(output, refused.contains("== RepLoginActivity") && refused.contains("Invalid username or password."));
        String main = output.substring(output.indexOf("---------- Logged in"));
        assertTrue(output, main.contains("== MainActivity"));
        assertTrue(output, main.contains("General Queue (1)") && main.contains("Support Team (1)") && main.contains("My Queue"));
    }

    @Test
    public void aWrongPasswordShowsTheRefusalOnTheLoginScreen() throws Exception {
        AppHarness app = new AppHarness();
        app.startAppliance();
        try {
            app.launch();
            app.logIn(app.getAppliance().getHost(), "alice", "wrong");

            assertNotNull(app.screen(), app.current(RepLoginActivity.class));
            assertTrue(app.screen(), app.dialogText().contains("Invalid username or password."));
            // Exactly one login message reached the appliance, and the appliance recorded no
            // logged-in user. So the refusal came from the server's answer, not from a check in
            // the app before sending.
            assertEquals(1, app.getAppliance().received(ThinMessageType.thinRepLogin).size());
            assertTrue(app.getAppliance().loggedIn().isEmpty());
            assertTrue(app.current(MainActivity.class) == null);
        } finally {
            // Stopping in finally shuts down the appliance and the app even when an assertion
            // fails.
            app.stop();
        }
    }
}
