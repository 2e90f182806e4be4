/*
 * Drives the app's login and then a command loop from text lines, printing the screen after each
 * step. session stores the reader, the printer and the harness in fields that loggedIn, commands,
 * ask and show all use, so it must run before any of them. The appliance's log goes into a buffer.
 * show empties that buffer, together with app crashes and intents for other apps, ahead of each
 * screen, so each print reports only what happened since the previous one.
 */
package standin.host;

import android.app.Activity;

import com.lantarex.android.ui.base.BaseLoginActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Appliance;

/**
 * The start (see README): the stand-in appliance and the app under Robolectric in one JVM, driven
 * from standard input. Run by {@link Start} through JUnitCore (its name keeps surefire from taking
 * it for a test). It prints the login screen, asks for host, user and password (or takes
 * -Dstandin.host, -Dstandin.user, -Dstandin.password), types them into the form, submits and prints
 * the screen reached; a refusal is shown on the login screen and the login asked again, and so is
 * the form whose Log In the answers leave disabled (an empty user or password). Once in,
 * each line read goes to the stand-in's command loop ("help" lists the commands) and the screen is
 * printed again; "screen" only prints it, "quit" (or the end of input) ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class StartSession {
    /**
     * Filled by the appliance through setLog. Only show reads it, and show empties it each time.
     */
    private final ByteArrayOutputStream applianceLog = new ByteArrayOutputStream();
    private PrintStream out;
    private BufferedReader in;
    private AppHarness app;

    @Test
    public void run() throws Exception {
        // A property that is absent or empty gives null, so the defaults apply: port 9443 and the
        // harness's data file. A port that is not a number throws NumberFormatException before
        // anything starts.
        String port = property("standin.port");
        String data = property("standin.data");
        session(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out,
                port == null ? 9443 : Integer.parseInt(port), data == null ? AppHarness.DATA_FILE : Paths.get(data));
    }

    /** The start's dialogue: lines read from in, screens printed to out; port 0 takes a free port. */
    public void session(BufferedReader in, PrintStream out, int port, Path data) throws Exception {
        this.in = in;
        this.out = out;
        app = new AppHarness();
        app.logTo(new File("target/standin/app.log"));
        Appliance appliance = app.startAppliance(port, data);
        // The appliance writes to the buffer and not to out, so its lines are printed only by
        // show, just ahead of the screen they led to.
        appliance.setLog(new PrintStream(applianceLog, true, "UTF-8"));
        out.println("Stand-in appliance on " + appliance.getHost() + ", data file " + appliance.getData().getSource()
                + " (the app's log: target/standin/app.log)");
        try {
            app.launch();
            show("The login screen");
            String host = ask("standin.host", "Host [" + appliance.getHost() + "]: ", appliance.getHost());
            // Null means input ended before an answer. The finally block still stops the app.
            if (host == null) {
                return;
            }
            app.enterHost(host);
            show("Host checked");
            while (!loggedIn()) {
                // If the host check did not bring up the submit button, there is no form to fill,
                // so the session ends instead of looping.
                if (!app.isShown("login_submit")) {
                    out.println("The host check failed; host: " + host);
                    return;
                }
                // Recorded before asking. When both values come from -D, ask would return the same
                // pair every round, so a failed attempt ends the session instead of retrying
                // forever.
                boolean given = property("standin.user") != null && property("standin.password") != null;
                String user = ask("standin.user", "User: ", "");
                // An empty answer returns the empty default, not null, so only the end of input
                // stops here. An empty user or password is still typed into the form.
                String password = user == null ? null : ask("standin.password", "Password: ", "");
                if (password == null) {
                    return;
                }
                app.type("login_user_edit_text", user);
                app.type("login_pass_edit_text", password);
                // Whether Log In is enabled after both fields are typed decides two things:
                // whether to submit, and which title is printed.
                boolean submitted = app.find("login_submit").isEnabled();
                if (submitted) {
                    app.submitLogin();
                }
                // Traced with the test's script: alice with an empty password leaves the button
                // disabled, giving "Log In stays disabled". alice with wrong is submitted but
                // stays on the login screen, giving "Login refused".
                show(loggedIn() ? "Logged in" : submitted ? "Login refused" : "Log In stays disabled");
                if (!loggedIn()) {
                    if (given) {
                        return;
                    }
                    // A refusal leaves a dialog open. Its OK button is found by the app's own
                    // string and clicked before the fields are typed again.
                    if (app.dialogShown()) {
                        app.clickText(app.current().getString(com.lantarex.thinrep.android.R.string.ok));
                    }
                    // Cleared so that the next round asks on input instead of reusing a -D value
                    // when only one of the two was given.
                    System.clearProperty("standin.user");
                    System.clearProperty("standin.password");
                }
            }
            out.println("Type a command for the stand-in appliance (\"help\" lists them), \"screen\" to print the screen, \"quit\" to end.");
            commands(appliance);
        } finally {
            app.stop();
            out.println("Stopped.");
        }
    }

    private boolean loggedIn() {
        Activity current = app.current();
        // Any activity other than a login one counts as logged in. Null, meaning no activity is
        // shown, does not.
        return current != null && !(current instanceof BaseLoginActivity);
    }

    private void commands(Appliance appliance) throws IOException {
        while (true) {
            out.print("> ");
            out.flush();
            String line = in.readLine();
            // End of input, quit and exit all end the loop. Spaces around a word are ignored, but
            // the line passed to the appliance keeps them.
            if (line == null || line.trim().equals("quit") || line.trim().equals("exit")) {
                return;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            // "screen" skips both the appliance and the wait and only prints the screen.
            if (!line.trim().equals("screen")) {
                String result = appliance.command(line);
                if (!result.isEmpty()) {
                    out.println(result);
                }
                // Gives the app time to react to what the command changed before the screen is
                // taken.
                app.settle(1000);
            }
            show(null);
        }
    }

    /** The -D value, null when not given (or empty). */
    private static String property(String name) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /** A value from -Dname, else asked for on standard input (the default for an empty answer); null at the end of input. */
    private String ask(String property, String prompt, String defaultValue) throws IOException {
        String given = property(property);
        if (given != null) {
            return given;
        }
        out.print(prompt);
        out.flush();
        String line = in.readLine();
        if (line == null) {
            return null;
        }
        // Trimmed, so an answer of only spaces also takes the default.
        line = line.trim();
        return line.isEmpty() ? defaultValue : line;
    }

    private void show(String title) {
        // Read and reset together, so each appliance log line is printed exactly once.
        String log = new String(applianceLog.toByteArray(), StandardCharsets.UTF_8);
        applianceLog.reset();
        if (!log.isEmpty()) {
            out.print(log);
        }
        for (Throwable crash : app.crashes()) {
            out.println("(an app thread ended by " + crash + ")");
        }
        // Both lists are cleared after printing, so the next show reports only new crashes and
        // intents.
        app.crashes().clear();
        for (android.content.Intent intent : app.otherIntents()) {
            out.println("(the app asked the system to open " + intent.getData() + ")");
        }
        app.otherIntents().clear();
        // A null title prints "screen", as the command loop does. StartJobTest finds its sections
        // by these title lines.
        out.println("---------- " + (title == null ? "screen" : title) + " ----------");
        out.print(app.screen());
        out.println("----------");
    }
}
