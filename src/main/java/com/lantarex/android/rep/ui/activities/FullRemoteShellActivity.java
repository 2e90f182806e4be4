package com.lantarex.android.rep.ui.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.prompt.ShellManager;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.InputUtils;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.session.ShellKeysView;
import com.lantarex.android.rep.ui.session.TerminalView;
import com.lantarex.android.ui.KeyboardVisibilityDetector;
import com.lantarex.thinrep.android.R;

/**
 * Full-screen terminal for one session's remote shell, opened with the session id bytes in the
 * "session_id" extra.
 */
public class FullRemoteShellActivity extends RepActivity {
    private DisplayMetrics metrics = new DisplayMetrics();
    private ThinSession session;
    private ShellManager shellManager;
    private TerminalView terminal;
    private ShellKeysView keys;
    private View filler;

    private KeyboardVisibilityDetector keyboardDetector;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // set up data stub for the session we came from
        Bundle data = new Bundle();
        // Reopens SessionActivity for the same session, on its remote shell tab.
        data.putByteArray("session_id", session.getSessionId().getBytes());
        data.putInt("tab", R.id.menu_session_remote_shell);

        launchActivity(this, SessionActivity.class, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up and initialize this activity
        setContentView(R.layout.activity_full_remote_shell);

        // initialize keyboard dismiss button
        ImageView keyboardDismiss = findViewById(R.id.full_remote_shell_keyboard_toggle);
        keyboardDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.hideKeyboard(FullRemoteShellActivity.this);
            }
        });

        // initialize terminal
        FrameLayout frame = findViewById(R.id.full_remote_shell_container);

        keys = findViewById(R.id.full_remote_shell_keys);
        filler = findViewById(R.id.full_remote_shell_filler);

        // look up the session
        ByteArray sessionId = new ByteArray(getIntent().getByteArrayExtra("session_id"));
        // The session is looked up once; back handling and the removal check use this reference.
        session = getServer().getSessionModel().getSessions().findSession(sessionId);

        // watch the keyboard visibility
        keyboardDetector = new KeyboardVisibilityDetector(this);
        keyboardDetector.start();

        shellManager = getServer().getShellManager();
        keys.setRemoteShellManager(shellManager);

        // Metrics must be filled before the TerminalView is built, since it takes them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // build the terminal
        boolean windowsHost = session.getOs().toUpperCase().contains("WINDOWS");
        // The terminal starts on the first shell the manager lists.
        ShellManager.Shell defaultShell = shellManager.getShells().getShellAt(0);
        // Typed keys are forwarded from the current shell only, so this one becomes current.
        shellManager.switchToSession(defaultShell.getSession());

        terminal = new TerminalView(this, defaultShell, metrics, windowsHost);
        frame.addView(terminal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with start() in onCreate.
        keyboardDetector.stop();
    }

    /// Activity Events ///
    @Override
    public void onStateReady(Lifecycle lifecycle) {
        super.onStateReady(lifecycle);

        // whenever the keyboard changes, set the keyboard visibility and adjust the filler
        keyboardDetector.listeners.subscribe(lifecycle, new PairCallback<Boolean, Integer>() {
            @Override
            public void onPair(Boolean show, Integer height) {
                keys.setVisibility(show ? View.VISIBLE : View.GONE);
                // The filler takes the reported keyboard height, keeping the terminal above the
                // keyboard.
                filler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
        });

        // hide the keyboard on disconnect
        shellManager.threeFingerTapSignal.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                InputUtils.hideKeyboard(FullRemoteShellActivity.this);
            }
        });

        // forward the key as a press and a release to the terminal
        shellManager.keySignal.subscribe(lifecycle, new ValueCallback<Integer>() {
            @Override
            public void onValue(Integer key) {
                // Each value becomes a down event followed by an up event, so the terminal never
                // sees a key left held.
                terminal.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                terminal.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
            }
        });
    }

    @Override
    public void bindLifecycle(Lifecycle lifecycle) {
        // if our session ends, immediately exit the activity
        getServer().getSessionModel().getSessionList().removed.subscribe(lifecycle, new ValueCallback<ThinSession>() {
            @Override
            public void onValue(ThinSession removedSession) {
                // Compared by session id rather than by object; other removed sessions are
                // ignored.
                if(removedSession.getSessionId().equals(session.getSessionId())) {
                    launchActivity(FullRemoteShellActivity.this, MainActivity.class, null);
                }
            }
        });
    }
}
