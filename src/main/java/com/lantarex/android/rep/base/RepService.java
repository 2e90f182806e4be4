/*
 * Runs as a foreground client service that creates and owns the RepController and shows the
 * ongoing notification. It publishes screenState: true when the screen turns off or any
 * BaseActivity pauses, and false when the screen turns on, an activity resumes or the foreground
 * is shown. RepController treats that value as its idle flag. The receiver and tracker
 * subscriptions are set up in onCreate and released in onDestroy.
 */
package com.lantarex.android.rep.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;

import app.client.core.ClientService;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.ui.base.BaseActivity;
import com.lantarex.thinrep.android.R;

public class RepService extends ClientService<RepController> {
    // Screen off reports true, screen on reports false.
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                RepService.this.screenState.fire(false);
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                RepService.this.screenState.fire(true);
            }
        }
    };
    /**
     * Public so RepController can subscribe to it through getRepService.
     */
    public ValueNotifier<Boolean> screenState = new ValueNotifier<>();
    private Lifecycle lifecycle = new Lifecycle();

    /**
     * Casts the shared ClientService instance, so it is only valid while this service is the
     * running one.
     */
    public static RepService getRepService() {
        return (RepService) ClientService.getInstance();
    }

    @Override
    protected Notification createNotification() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification reopens MainActivity on a fresh task, replacing whatever
        // screens were open.
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Uses the same channel id that RepController.getChannelId returns.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.lantarex.thinrep.android");
        builder.setShowWhen(false);
        builder.setColor(getResources().getColor(R.color.orange));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.service_message));
        builder.setContentIntent(activity);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_headset_mic_white_24dp);
        return builder.build();
    }

    @Override
    public void showForeground() {
        super.showForeground();
        // Showing the foreground counts as active, so the rep starts non-idle when a connection
        // begins.
        this.screenState.fire(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(this.screenReceiver, intentFilter);
        // Any activity pause reports idle, even when switching between screens, and the next
        // resume reports active again.
        BaseActivity.pauseTracker.subscribe(this.lifecycle, new ValueCallback<BaseActivity>() {
            @Override
            public void onValue(BaseActivity baseActivity) {
                RepService.this.screenState.fire(true);
            }
        });
        BaseActivity.resumeTracker.subscribe(this.lifecycle, new ValueCallback<BaseActivity>() {
            @Override
            public void onValue(BaseActivity baseActivity) {
                RepService.this.screenState.fire(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.screenReceiver);
        // Destroying the lifecycle ends the pause and resume tracker subscriptions made in
        // onCreate.
        this.lifecycle.destroy();
    }

    @Override
    protected RepController createApp() {
        return new RepController(getApplicationContext());
    }
}
