/*
 * Runs StartSession as a JUnit class and prints each failure's stack trace to standard error. It
 * then exits with 0 when every test passed and 1 otherwise.
 */
package standin.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's main (see README): runs {@link StartSession} in a Robolectric sandbox through
 * JUnitCore, then ends the JVM (the app's threads would keep it alive).
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
