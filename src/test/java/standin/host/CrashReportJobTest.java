/*
 * Runs one sequence over three launches of the app against one crash dump server. First a thread
 * dies with an uncaught exception and a dump is written. Next, a launch without the proxy fails to
 * submit that dump. Last, a launch through the server as proxy submits the dump and deletes it.
 * The dump file and its captured content carry over between launches, and the finally block stops
 * the app and the server even if an assertion fails midway.
 */
package standin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.CrashDumpServer;

/**
 * Crash reports (issue 15): an uncaught exception writes a crash dump to the app's files and ends
 * the process; the next start submits it to https://crashdump.example (the stand-in crash dump
 * server, reached through the JVM's proxy setting) and deletes it; a start that cannot reach the
 * server logs the failure and keeps the dump.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSslSocketFactory.class)
public class CrashReportJobTest {
    @Test
    public void anUncaughtExceptionWritesACrashDumpThatTheNextStartSubmits() throws Exception {
        AppHarness app = new AppHarness();
        CrashDumpServer dumpServer = CrashDumpServer.start();
        app.startAppliance();
        try {
            app.launch();
            // The exception is thrown on a separate thread, so the app's uncaught exception
            // handler receives it instead of the test. join returns only after that handler has
            // run on the dying thread.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("The worker lost its place");
            }, "worker");
            worker.start();
            worker.join();

            // Exactly one file whose name starts with crashdump. must exist, so the dump read
            // below is the one from this crash.
            File[] written = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("crashdump."));
            assertEquals(1, written.length);
            File dump = written[0];
            String content = new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8);
            // The dump is multipart form data: each field is a name header, a blank CRLF line,
            // then the value.
            assertTrue(content, content.contains("name=\"ExceptionCode\"\r\n\r\njava.lang.IllegalStateException: The worker lost its place"));
            assertTrue(content, content.contains("name=\"NSProduct\"\r\n\r\nREP") && content.contains("name=\"NSProductVersion\"\r\n\r\n2.2.16-bfc6310b"));
            // The handler ends the process after writing, which ShadowProcess records without
            // stopping the JVM.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            app.stop();

            // the next start cannot reach the crash dump server: the failure is logged, the dump kept
            app.launch();
            // Without the proxy the submit fails and logs at ERROR under the tag DumpSubmitter.
            // The dump must stay for a later try.
            assertTrue(app.waitUntil(10000, () -> ShadowLog.getLogsForTag("DumpSubmitter").stream().anyMatch(log -> log.type == Log.ERROR)));
            assertTrue(dump.exists());
            app.stop();

            // the next start reaches it: the dump is submitted as written, then deleted
            dumpServer.useAsProxy();
            app.launch();
            assertTrue(app.waitUntil(10000, () -> !dumpServer.dumps().isEmpty() && !dump.exists()));
            // The server must receive exactly the text written to the file, so the dump is sent
            // unchanged.
            assertEquals(content, dumpServer.dumps().get(0));
        } finally {
            app.stop();
            dumpServer.stop();
        }
    }
}
