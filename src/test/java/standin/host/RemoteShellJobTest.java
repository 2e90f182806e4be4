package standin.host;

import static app.protocol.thin.codec.Codecs.atomCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.Toolbar;

import app.thin.message.ThinMessageType;

import com.google.android.material.navigation.NavigationView;
import com.lantarex.android.rep.ui.activities.FullRemoteShellActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.rep.ui.session.TerminalView;
import com.lantarex.thinrep.android.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Received;
import standin.ShellArea;

/**
 * The remote shell (issue 19), against the stand-in, whose shells are local sh processes: an
 * invited rep joins a session, opens its Command Shell tab and works its shells from the menu, the
 * terminal and the extra key row. Native graphics give the terminal real character sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSslSocketFactory.class, ShadowSoftKeyboard.class, ShadowCurrentFocus.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteShellJobTest {
    private AppHarness app;

    @Before
    public void start() throws Exception {
        app = new AppHarness();
        app.startAppliance();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aStartedShellRunsTheCommandTypedAndShowsItsOutput() {
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        TerminalView terminal = awaitTerminal("0");

        typeLine(terminal, "echo hello $((6*7))");

        assertTrue(terminal.getScreenText(), waitForText(terminal, "\nhello 42"));
        // output with a number past an int before ";" and "Z" is no terminal size
        typeLine(terminal, "echo 12345678901\\;2Z");
        assertTrue(terminal.getScreenText(), waitForText(terminal, "\n12345678901;2Z"));
        assertTrue(app.screen(), app.screen().contains("Shell 1"));
        assertEquals(1, shells().running().size());
    }

    @Test
    public void pasteSendsTheClipboardToTheShell() {
        // copied in another app before
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("command", "echo pasted $((2+3))\n"));
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        TerminalView terminal = awaitTerminal("0");

        tapMenu(R.id.menu_session_shell_paste);

        assertTrue(terminal.getScreenText(), waitForText(terminal, "\npasted 5"));
        assertTrue(keyboardSent().contains("echo pasted $((2+3))\n"));
    }

    @Test
    public void theExtraKeysReachTheShell() {
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        TerminalView terminal = awaitTerminal("0");
        typeLine(terminal, "sleep 30");
        assertTrue(terminal.getScreenText(), waitForText(terminal, "# sleep 30"));

        // the keyboard opened with the shell, the extra key row with it
        assertTrue(app.screen(), app.waitUntil(2000, () -> app.isShown("remote_shell_keys")));
        // Ctrl, then c on the keyboard: interrupts the sleep
        app.click("ex_keyboard_control");
        terminal.onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        assertTrue(terminal.getScreenText(), waitForText(terminal, "^C"));
        typeLine(terminal, "echo back");
        assertTrue(terminal.getScreenText(), waitForText(terminal, "\nback"));
        app.click("ex_keyboard_up");

        assertTrue(keyboardSent(), app.waitUntil(2000, () -> keyboardSent().endsWith("\u0003echo back\r\u001b[A")));
    }

    @Test
    public void aSecondShellRunsBesideTheFirstAndTheShellListSwitchesBetweenThem() {
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        TerminalView first = awaitTerminal("0");
        typeLine(first, "echo one");
        assertTrue(first.getScreenText(), waitForText(first, "\none"));

        tapMenu(R.id.menu_session_shell_start);
        TerminalView second = awaitTerminal("1");
        assertTrue(app.screen(), app.waitUntil(2000, () -> app.screen().contains("Shell 2")));
        typeLine(second, "echo two");
        assertTrue(second.getScreenText(), waitForText(second, "\ntwo"));

        tapMenu(R.id.menu_session_shell_sessions);
        tapRow("Shell 1");
        assertTrue(app.screen(), app.waitUntil(2000, () -> app.screen().contains("Shell 1") && !app.dialogShown()));
        typeLine(first, "echo three");

        assertTrue(first.getScreenText(), waitForText(first, "\nthree"));
        assertTrue(second.getScreenText(), !second.getScreenText().contains("three") && !second.getScreenText().contains("one"));
        assertEquals(2, shells().running().size());
    }

    @Test
    public void stopEndsTheShell() {
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        awaitTerminal("0");

        tapMenu(R.id.menu_session_shell_stop);

        assertTrue(app.screen(), app.waitUntil(5000, () -> app.isShown("remote_shell_help_panel") && terminal("0") == null));
        assertEquals(1, app.getAppliance().received(ThinMessageType.thinShellStop).size());
        assertTrue(shells().running().isEmpty());
    }

    @Test
    public void theTerminalSizeIsSentOnLayoutAndTheVerticalDragMovesTheRows() throws Exception {
        // the Windows session: its shells report a console scroll position, which a drag moves
        joinSession("4711-0817");
        tapMenu(R.id.menu_session_shell_start);
        TerminalView terminal = awaitTerminal("0");

        assertTrue(terminal.getVisibleColumns() > 0 && terminal.getVisibleRows() > 0);
        assertSizeSet(terminal, "s-1 shell 0");
        typeLine(terminal, "stty size");
        assertTrue(terminal.getScreenText(), waitForText(terminal, "\n" + terminal.getVisibleRows() + " " + terminal.getVisibleColumns()));

        drag(terminal, -3);
        assertEquals("s-1 shell 0 0;3", awaitScrollPosition(1));
        drag(terminal, 5);
        assertEquals("s-1 shell 0 0;0", awaitScrollPosition(2));
    }

    @Test
    public void theFullScreenShellShowsTheSameShellAndBackReturnsToTheShellTab() {
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        TerminalView terminal = awaitTerminal("0");
        typeLine(terminal, "echo before");
        assertTrue(terminal.getScreenText(), waitForText(terminal, "\nbefore"));

        tapMenu(R.id.menu_session_shell_fullscreen);
        assertTrue(app.waitUntil(5000, () -> app.current(FullRemoteShellActivity.class) != null));
        TerminalView full = (TerminalView) ((android.view.ViewGroup) app.find("full_remote_shell_container")).getChildAt(0);
        assertTrue(full.getScreenText(), full.getScreenText().contains("\nbefore"));
        // a tap opens the keyboard: the terminal takes the space above it and the extra keys, the
        // shell gets its size
        tap(full);
        assertTrue(app.screen(), app.waitUntil(2000, () -> app.isShown("full_remote_shell_keys")));
        assertSizeSet(full, "s-2 shell 0");
        typeLine(full, "echo inside");
        assertTrue(full.getScreenText(), waitForText(full, "\ninside"));

        app.current().onBackPressed();

        assertTrue(app.screen(), app.waitUntil(5000, () -> app.current(SessionActivity.class) != null && terminal("0") != null && terminal("0").isShown()));
        assertTrue(app.screen(), app.screen().contains("Shell 1"));
        assertTrue(terminal("0").getScreenText(), terminal("0").getScreenText().contains("\ninside"));
    }

    @Test
    public void theExtraKeysGoToTheShellShownAfterTheScreenTurns() {
        // the recreated pager then holds the second shell's page before the first's
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        awaitTerminal("0");
        tapMenu(R.id.menu_session_shell_start);
        awaitTerminal("1");

        app.rotate();
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.screen().contains("Shell 2")));
        tapMenu(R.id.menu_session_shell_keyboard);
        assertTrue(app.screen(), app.waitUntil(2000, () -> app.isShown("remote_shell_keys")));
        app.click("ex_keyboard_up");

        assertTrue(app.waitUntil(2000, () -> keyboardSent().equals("\u001b[A")));
        assertEquals("s-2 shell 1 \"\\e[A\"", app.getAppliance().received(ThinMessageType.thinShellKeyboard).get(0).note);
    }

    @Test
    public void theFullScreenShellTakesTheKeysTypedWhileTheSecondShellIsCurrent() {
        joinSession("4711-0815");
        tapMenu(R.id.menu_session_shell_start);
        awaitTerminal("0");
        tapMenu(R.id.menu_session_shell_start);
        awaitTerminal("1");

        tapMenu(R.id.menu_session_shell_fullscreen);
        assertTrue(app.waitUntil(5000, () -> app.current(FullRemoteShellActivity.class) != null));
        TerminalView full = (TerminalView) ((android.view.ViewGroup) app.find("full_remote_shell_container")).getChildAt(0);
        // the full screen shows the first shell
        tap(full);
        typeLine(full, "echo first");

        assertTrue(full.getScreenText(), waitForText(full, "\nfirst"));
    }

    // ---- as a user ----

    /** Logs in with the invite key, waits for the session screen and opens its Command Shell tab. */
    private void joinSession(String inviteKey) {
        app.logInWithInviteKey(inviteKey);
        assertTrue(app.screen(), app.waitUntil(20000, () -> app.current(SessionActivity.class) != null));
        app.settle(300);
        ((NavigationView) app.find("activity_nav_view")).getMenu().performIdentifierAction(R.id.menu_session_remote_shell, 0);
        assertTrue(app.screen(), app.waitUntil(5000, () -> app.isShown("remote_shell_help_panel")));
    }

    /** Taps a menu item of the toolbar; it must be shown and enabled. */
    private void tapMenu(int id) {
        MenuItem item = ((Toolbar) app.find("activity_toolbar")).getMenu().findItem(id);
        assertTrue("menu item " + item.getTitle() + " not shown or disabled:\n" + app.screen(), item.isVisible() && item.isEnabled());
        ((Toolbar) app.find("activity_toolbar")).getMenu().performIdentifierAction(id, 0);
        app.step();
    }

    /** The terminal of the shell with this id, once it is shown. */
    private TerminalView awaitTerminal(String shellId) {
        app.waitUntil(10000, () -> terminal(shellId) != null && terminal(shellId).isShown() && terminal(shellId).getScreenText().contains("#"));
        TerminalView terminal = terminal(shellId);
        assertNotNull(app.screen(), terminal);
        return terminal;
    }

    private TerminalView terminal(String shellId) {
        View view = app.current().getWindow().getDecorView().findViewWithTag(shellId);
        return view instanceof TerminalView ? (TerminalView) view : null;
    }

    /** Types the text on the keyboard into the terminal, which must have the focus, then Enter. */
    private void typeLine(TerminalView terminal, String text) {
        assertTrue("the terminal typed into has no focus: " + app.current().getCurrentFocus(), terminal.isFocused());
        terminal.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        terminal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        terminal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        app.step();
    }

    /** Taps the view in its middle. */
    private void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        app.step();
    }

    /** Taps the row with this text in a list of the dialog showing. */
    private void tapRow(String label) {
        for (android.app.Dialog dialog : ScreenText.shownDialogs()) {
            android.widget.ListView list = findList(dialog.getWindow().getDecorView());
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                    app.step();
                    return;
                }
            }
        }
        throw new AssertionError("No row " + label + " to tap:\n" + app.screen());
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean waitForText(TerminalView terminal, String text) {
        return app.waitUntil(10000, () -> terminal.getScreenText().contains(text));
    }

    /** Everything the app typed into shells, in order (thinShellKeyboard). */
    private String keyboardSent() {
        StringBuilder text = new StringBuilder();
        for (Received message : app.getAppliance().received(ThinMessageType.thinShellKeyboard)) {
            try {
                text.append(message.read(atomCodec, atomCodec, stringCodec).get(2));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return text.toString();
    }

    /** Drags a finger vertically over the terminal by rows character heights (negative: up). */
    private void drag(TerminalView terminal, int rows) throws Exception {
        java.lang.reflect.Field height = d.a.a.e.class.getDeclaredField("h");
        height.setAccessible(true);
        float distance = rows * (int) height.get(terminal) + Math.signum(rows) * (int) height.get(terminal) / 2f;
        float x = terminal.getWidth() / 2f;
        float y = terminal.getHeight() / 2f - distance / 2;
        long down = SystemClock.uptimeMillis();
        terminal.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        terminal.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y + distance / 2, 0));
        terminal.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        terminal.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y + distance, 0));
        app.step();
    }

    /**
     * Asserts that the last terminal size the app sent for the shell is the terminal's size, once the
     * app sent it and the stand-in set it on the shell's pseudo terminal.
     */
    private void assertSizeSet(TerminalView terminal, String shell) {
        app.waitUntil(5000, () -> lastSizeSent().equals(shell + " " + size(terminal))
                && shells().running().stream().anyMatch(s -> (s.session + " shell " + s.id).equals(shell) && s.size.equals(size(terminal))));
        assertEquals(shells().running().toString(), shell + " " + size(terminal), lastSizeSent());
    }

    private String lastSizeSent() {
        List<Received> sizes = app.getAppliance().received(ThinMessageType.thinShellSetTerminalSize);
        return sizes.isEmpty() ? "" : sizes.get(sizes.size() - 1).note;
    }

    private static String size(TerminalView terminal) {
        return terminal.getVisibleColumns() + "x" + terminal.getVisibleRows();
    }

    /** The note of the count-th scroll position the app sent (session, shell, column;row). */
    private String awaitScrollPosition(int count) {
        app.waitUntil(3000, () -> app.getAppliance().received(ThinMessageType.thinShellSetScrollPosition).size() >= count);
        List<Received> positions = app.getAppliance().received(ThinMessageType.thinShellSetScrollPosition);
        assertEquals(positions.toString(), count, positions.size());
        return positions.get(count - 1).note;
    }

    private ShellArea shells() {
        return (ShellArea) app.getAppliance().getState().get("shells");
    }
}
