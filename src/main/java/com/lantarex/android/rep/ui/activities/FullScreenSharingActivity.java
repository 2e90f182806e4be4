package com.lantarex.android.rep.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.screenshare.session.ScreenShareController;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.InputUtils;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.KeyboardVisibilityDetector;
import com.lantarex.android.ui.keyboard.ExtraKeyboardView;
import com.lantarex.android.ui.screensharing.ScreenSharingPanel;
import com.lantarex.thinrep.android.R;

/**
 * Full-screen view of a session's screen share with an extra keyboard, opened with the session id
 * bytes in the "session_id" extra.
 */
public class FullScreenSharingActivity extends RepActivity {
    private ScreenShareController screenShare;
    private ScreenSharingPanel panel;
    private ExtraKeyboardView keyboard;
    private Button ctrlAltDelButton;
    private View filler;

    private ThinSession session;
    private KeyboardVisibilityDetector keyboardDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_sharing);

        // initialize keyboard dismiss button
        ImageView keyboardDismiss = findViewById(R.id.full_screen_sharing_keyboard_toggle);
        keyboardDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.hideKeyboard(FullScreenSharingActivity.this);
            }
        });

        // initialize screen sharing panel
        panel = findViewById(R.id.full_screen_sharing_panel);
        keyboard = findViewById(R.id.full_screen_sharing_extra_keyboard);

        ctrlAltDelButton = findViewById(R.id.ex_keyboard_ctrl_alt_del);
        ctrlAltDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the host's current info text as the session command.
                getServer().getSubscriptionRequests().sendCommand(session.getSessionId(), session.getHostModel().sessionCtrlAltDel.getValue());
            }
        });

        filler = findViewById(R.id.full_screen_sharing_filler);

        keyboardDetector = new KeyboardVisibilityDetector(this);
        keyboardDetector.start();

        ByteArray sessionId = new ByteArray(getIntent().getByteArrayExtra("session_id"));
        // The session is looked up once; the button handlers, onResume and the removal check all
        // read this reference.
        session = getServer().getSessionModel().getSessions().findSession(sessionId);

        screenShare = getServer().getScreenShareController();
        panel.attachSession(screenShare, createStateHelper());
        // Focusable so the panel can take key input; onResume requests focus again each time the
        // activity returns.
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);

        keyboard.setScreenSharingManager(screenShare);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardDetector.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        panel.requestFocus();
        // Set here as well as from the signal, so the button matches the current info text
        // whenever the activity comes back.
        ctrlAltDelButton.setVisibility(session.getHostModel().sessionCtrlAltDel.getValue().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /// Activity Events ///
    @Override
    public void onStateReady(Lifecycle lifecycle) {
        super.onStateReady(lifecycle);

        // show the ctrl-alt-del button only while the info text is set
        session.getHostModel().sessionCtrlAltDel.changeNotifier.subscribe(lifecycle, new PairCallback<String, String>() {
            @Override
            public void onPair(String oldText, String newText) {
                ctrlAltDelButton.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });

        // whenever the keyboard changes, set the keyboard visibility and adjust the filler
        keyboardDetector.listeners.subscribe(lifecycle, new PairCallback<Boolean, Integer>() {
            @Override
            public void onPair(Boolean show, Integer height) {
                keyboard.setVisibility(show ? View.VISIBLE : View.GONE);
                filler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                // Sharing is paused while the soft keyboard is up and resumes when it hides.
                screenShare.setPaused(show);
            }
        });

        // hide the keyboard on release
        screenShare.releaseSignal.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                InputUtils.hideKeyboard(FullScreenSharingActivity.this);
            }
        });

        // go back once we are no longer sharing
        screenShare.sharingChanged.subscribe(lifecycle, new ValueCallback<ScreenShareController.SharingState>() {
            @Override
            public void onValue(ScreenShareController.SharingState sharingState) {
                // Any state other than SHARING_YES leaves the activity, not only an explicit stop.
                if(sharingState != ScreenShareController.SharingState.SHARING_YES) {
                    onBackPressed();
                }
            }
        });

        // refresh relevant keys when modifiers change
        screenShare.modifierSignal.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                keyboard.refreshKeys();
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
                    launchActivity(FullScreenSharingActivity.this, MainActivity.class, null);
                }
            }
        });
    }
}
