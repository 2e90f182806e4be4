/*
 * Serves as the base for the rep app's screens that use the backend. It mutes sounds while the
 * activity is paused. Once the activity state is ready, it subscribes to the backend's logout,
 * message and reconnect events for the given lifecycle. A logout with a reason shows a modal
 * dialog that leads back to login, and a logout without one goes straight to login. A reconnect
 * shows a progress dialog until it either fails, which shows a dialog leading to login, or
 * succeeds, which relaunches MainActivity. Subclasses do their own binding in bindLifecycle, which
 * runs only if the server is connected and not reconnecting when onStateReady fires.
 */
package com.lantarex.android.rep.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.util.events.Lifecycle;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;
import app.util.events.Listener3;
import app.util.ByteArray;
import app.util.PrefUtils;
import app.util.SoundPlayer;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.android.ui.base.BaseLoginActivity;
import com.lantarex.android.ui.base.BaseServerActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

public abstract class RepActivity extends BaseServerActivity<RepBackend> {
    /**
     * Sound is disabled in onPause and re-enabled in onResume only when the B_enable_sounds
     * preference is true, so it stays muted while the activity is in the background.
     */
    protected SoundPlayer soundController = new SoundPlayer(this);

    @Override
    public void onPause() {
        super.onPause();
        this.soundController.setDisabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference is read on every resume, so a change made in settings applies the next
        // time any screen comes to the front.
        this.soundController.setDisabled(!PrefUtils.getBoolean("B_enable_sounds"));
    }

    @Override
    protected Class<? extends BaseLoginActivity> getHomeClass() {
        return RepLoginActivity.class;
    }

    public RepController getRepController() {
        // Relies on the application object being the RepController; any other type makes this cast
        // throw ClassCastException.
        return (RepController) this.application;
    }

    private void initIfConnected(Lifecycle lifecycle) {
        bindLifecycle(lifecycle);
    }

    /**
     * Called from onStateReady only when the server is connected and not reconnecting; subclasses
     * should subscribe with the given lifecycle so their listeners end with it.
     */
    public abstract void bindLifecycle(Lifecycle lifecycle);

    @Override
    public void onStateReady(Lifecycle lifecycle) {
        // Every subscription here uses the passed lifecycle, so the handlers stop when that
        // lifecycle ends and are not stacked across state changes.
        getServer().getAccountRequests().loggedOut.subscribe(lifecycle, new ValueCallback<String>() {
            @Override
            public void onValue(String str) {
                // An empty reason means a plain logout, which goes straight to login; any text is
                // shown first, and only the dialog's OK button leads to login.
                if (str.length() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", str);
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.setArguments(bundle);
                    // ReconnectFailedDialog uses the same "active_dialog" tag, so both dialogs are
                    // looked up under one name in the fragment manager.
                    messageDialog.show(RepActivity.this.getSupportFragmentManager(), "active_dialog");
                } else {
                    RepActivity.this.launchActivity(RepActivity.this, RepLoginActivity.class, null);
                }
            }
        });
        getServer().getAccountRequests().showMessage.subscribe(lifecycle, new Listener3<String, String, ByteArray>() {
            @Override
            public void onEvent(String str, String str2, ByteArray byteArray) {
                RepActivity.this.showMessage(str, str2, false);
            }
        });
        getServer().reconnectStarted.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                RepActivity.this.showReconnectDialog();
            }
        });
        getServer().reconnectFailed.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                // The progress dialog is closed before the failure dialog appears, so the two are
                // never on screen together.
                RepActivity.this.hideReconnectDialog();
                new ReconnectFailedDialog().show(RepActivity.this.getSupportFragmentManager(), "active_dialog");
            }
        });
        getServer().reconnectSucceeded.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                RepActivity.this.hideReconnectDialog();
                RepActivity.this.launchActivity(RepActivity.this, MainActivity.class, null);
            }
        });
        // If a reconnect is in progress, subclass binding is skipped here, and reconnectSucceeded
        // instead relaunches MainActivity.
        if (getServer().isConnected() && !getServer().isReconnecting()) {
            initIfConnected(lifecycle);
        }
    }

    /**
     * Expects a "message" string in its arguments. It cannot be cancelled, so its only exit is OK,
     * which launches the login screen through the hosting RepActivity.
     */
    public static class MessageDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
            alertDialogBuilder.setMessage(getArguments().getString("message"));
            alertDialogBuilder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((RepActivity) MessageDialog.this.getActivity()).launchActivity(MessageDialog.this.getActivity(), RepLoginActivity.class, null);
                }
            });
            // Without this, back or an outside tap would close the dialog and leave the user on a
            // screen whose session has ended.
            setCancelable(false);
            return alertDialogBuilder.create();
        }
    }

    /**
     * Shown after a failed reconnect. Like MessageDialog it cannot be cancelled, and its button
     * always leads to the login screen.
     */
    public static class ReconnectFailedDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
            alertDialogBuilder.setMessage(getString(R.string.msg_reconnect_failed));
            alertDialogBuilder.setTitle(getString(R.string.company));
            alertDialogBuilder.setNegativeButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((RepActivity) ReconnectFailedDialog.this.getActivity()).launchActivity(ReconnectFailedDialog.this.getActivity(), RepLoginActivity.class, null);
                }
            });
            setCancelable(false);
            return alertDialogBuilder.create();
        }
    }
}
