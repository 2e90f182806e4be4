package com.lantarex.android.rep.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.lifecycle.Lifecycle;
import app.lifecycle.ValueCallback;
import app.lifecycle.VoidCallback;
import app.lifecycle.Listener3;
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
    protected SoundPlayer soundController = new SoundPlayer(this);

    @Override
    public void onPause() {
        super.onPause();
        this.soundController.setDisabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.soundController.setDisabled(!PrefUtils.getBoolean("B_enable_sounds"));
    }

    @Override
    protected Class<? extends BaseLoginActivity> getHomeClass() {
        return RepLoginActivity.class;
    }

    public RepController getRepController() {
        return (RepController) this.application;
    }

    private void initIfConnected(Lifecycle lifecycle) {
        bindLifecycle(lifecycle);
    }

    public abstract void bindLifecycle(Lifecycle lifecycle);

    @Override
    public void onStateReady(Lifecycle lifecycle) {
        ((RepBackend) getServer()).getSessionState().backupOps.observe(lifecycle, new ValueCallback<String>() {
            @Override
            public void onValue(String str) {
                if (str.length() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", str);
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.m(bundle);
                    messageDialog.a(RepActivity.this.i(), "active_dialog");
                } else {
                    RepActivity.this.launchActivity(RepActivity.this, RepLoginActivity.class, null);
                }
            }
        });
        ((RepBackend) getServer()).getSessionState().mailboxOps.observe(lifecycle, new Listener3<String, String, ByteArray>() {
            @Override
            public void onEvent(String str, String str2, ByteArray byteArray) {
                RepActivity.this.showMessage(str, str2, false);
            }
        });
        ((RepBackend) getServer()).reconnectStarted.observe(lifecycle, new VoidCallback() {
            @Override
            public void run() {
                RepActivity.this.showReconnectDialog();
            }
        });
        ((RepBackend) getServer()).reconnectFailed.observe(lifecycle, new VoidCallback() {
            @Override
            public void run() {
                RepActivity.this.hideReconnectDialog();
                new ReconnectFailedDialog().a(RepActivity.this.i(), "active_dialog");
            }
        });
        ((RepBackend) getServer()).reconnectSucceeded.observe(lifecycle, new VoidCallback() {
            @Override
            public void run() {
                RepActivity.this.hideReconnectDialog();
                RepActivity.this.launchActivity(RepActivity.this, MainActivity.class, null);
            }
        });
        if (getServer().isConnected() && !getServer().isReconnecting()) {
            initIfConnected(lifecycle);
        }
    }

    public static class MessageDialog extends androidx.fragment.app.c_2 {
        @Override
        public Dialog n(Bundle bundle) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(g());
            alertDialogBuilder.a(l().getString("message"));
            alertDialogBuilder.c(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((RepActivity) MessageDialog.this.g()).launchActivity(MessageDialog.this.g(), RepLoginActivity.class, null);
                }
            });
            j(false);
            return alertDialogBuilder.a();
        }
    }

    public static class ReconnectFailedDialog extends androidx.fragment.app.c_2 {
        @Override
        public Dialog n(Bundle bundle) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(g());
            alertDialogBuilder.a(a(R.string.msg_reconnect_failed));
            alertDialogBuilder.b(a(R.string.company));
            alertDialogBuilder.b(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((RepActivity) ReconnectFailedDialog.this.g()).launchActivity(ReconnectFailedDialog.this.g(), RepLoginActivity.class, null);
                }
            });
            j(false);
            return alertDialogBuilder.a();
        }
    }
}
