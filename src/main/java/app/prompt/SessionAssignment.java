/*
 * Shows each session assignment alert from AccountRequests either as a high-priority notification,
 * when no activity is active, or as a non-cancelable dialog on the current activity, and sends the
 * answer back as 1 for accept or 0 for reject. Each alert's fields are packed into one Bundle held
 * in pendingArgs. That Bundle feeds the notification, becomes the dialog's arguments, and supplies
 * the alert ID to accept() and reject(). A dismiss requested while no activity is active is
 * deferred through pendingAlertId until the next resume. The class also keeps the server's
 * auto-assign value in step with the auto-assign capability and a stored preference.
 */
package app.prompt;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;

import app.thin.message.EnvKey;
import app.client.rpc.AccountRequests;
import remote.sessionflags.RepEnvironment;
import app.session.model.ThinSession;
import app.session.item.SessionItemView;
import app.session.item.StatsRowView;
import app.util.ByteArray;
import app.util.PrefUtils;

import app.util.events.Listener6;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.base.RepBackend;
import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.ui.base.BaseActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.util.Arrays;

// Handles session assignment alerts by either showing a persistent notification or a dialog depending on whether an
// activity is active.  Each new alert cancels the current notification and closes the assignment dialog if it's
// showing.
//
public class SessionAssignment {

    /**
     * Used for the notification service, for building the notification intents and for reading
     * resources.
     */
    private Context context;
    /**
     * Source of the assignmentAlert events and the target of the answers sent by accept() and
     * reject().
     */
    private AccountRequests rep;
    /**
     * Its capAutoAssign change notifier drives what is sent for ENV_REP_AUTOASSIGN, and its
     * manager sends that value.
     */
    private RepEnvironment host;

    /**
     * Arguments of the latest alert, replaced on every alert. dismissAssignmentDialog() clears it
     * when no activity is active, so accept(), reject() and onAssignmentActivity() depend on an
     * alert having arrived since then.
     */
    private Bundle pendingArgs;
    /**
     * Every notification here uses the fixed ID 72347, so a new alert replaces the previous
     * notification and cancelNotification() removes it.
     */
    private NotificationManager notificationManager;

    // If pendingAlertId is set, the next resumed activity dismisses the assignment dialog when that dialog still
    // shows this alert ID.
    private byte[] pendingAlertId;

    /**
     * Dialog built entirely from its arguments Bundle, using the keys "title", "text",
     * "session_id", "accept_text", "reject_text" and "alert_id". It is a static nested class, as
     * the fragment framework needs in order to recreate it. It therefore reaches the backend
     * through its hosting activity rather than the outer instance.
     */
    public static class AssignmentDialog extends DialogFragment {

        /**
         * Handed to the SessionItemView built for this dialog, and ended in onDestroy() after the
         * superclass call.
         */
        private Lifecycle bus = new Lifecycle();
        /**
         * Set in onCreateDialog() and read later by both button listeners to reach the backend and
         * the rep controller.
         */
        private RepActivity activity;

        @Override public void onDestroy() {
            super.onDestroy();
            bus.clear();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            // The hosting activity must be a RepActivity, or this cast throws.
            activity = (RepActivity) getActivity();

            // Back presses and outside touches do not close the dialog; it closes through its
            // buttons or an explicit dismiss().
            setCancelable(false);

            // TITLE
            String title = getArguments().getString("title");
            builder.setTitle(title);

            // MESSAGE
            String message = getArguments().getString("text");
            builder.setMessage(message);

            byte[] sessionIdBytes = getArguments().getByteArray("session_id");
            // The session panel is added only for a non-empty session ID that the backend's
            // session model already knows; otherwise the dialog shows just the title, message and
            // buttons.
            if (sessionIdBytes != null && sessionIdBytes.length > 0) {
                ByteArray sessionId = new ByteArray(sessionIdBytes);
                final ThinSession session = activity.getServer().getSessionModel().getSessions().getSession(sessionId);
                if (session != null) {
                    ScrollView scrollView = new ScrollView(getActivity());
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    TypedValue outValue = new TypedValue();
                    // Resolves the theme's preferred dialog padding and converts it to pixels with
                    // the display metrics. It is applied to the left and right only, so the
                    // session rows line up with the dialog's own text.
                    getActivity().getTheme().resolveAttribute(R.attr.dialogPreferredPadding, outValue, true);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int padding = TypedValue.complexToDimensionPixelSize(outValue.data, metrics);
                    linearLayout.setPadding(padding, 0, padding, 0);

                    // SESSION ITEM DETAILS
                    SessionItemView sessionItemView = new SessionItemView((RepActivity) getActivity(), bus, session);
                    // The item view's own buttons are hidden because this dialog supplies its own
                    // accept and reject buttons.
                    sessionItemView.setButtonsVisibility(false);
                    linearLayout.addView(sessionItemView);

                    StatsRowView statsRowView = new StatsRowView(getActivity(), session);
                    linearLayout.addView(statsRowView);

                    // Wrapping the column in a ScrollView keeps long session details reachable
                    // within the dialog's height.
                    scrollView.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    builder.setView(scrollView);
                }
            }

            // BUTTONS
            builder.setPositiveButton(getArguments().getString("accept_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RepBackend repBackend = activity.getServer();
                    // Answers the alert stored in the arguments with 1 for accept, then sets the
                    // rep controller to not idle.
                    repBackend.getAccountRequests().answerAssignmentAlert(new ByteArray(getArguments().getByteArray("alert_id")), 1);
                    activity.getRepController().setIdle(false);
                }
            });
            builder.setNegativeButton(getArguments().getString("reject_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RepBackend repBackend = activity.getServer();
                    // Same path as accept, but answers with 0 for reject.
                    repBackend.getAccountRequests().answerAssignmentAlert(new ByteArray(getArguments().getByteArray("alert_id")), 0);
                    activity.getRepController().setIdle(false);
                }
            });
            return builder.create();
        }

        /**
         * Read by the resume handler to compare against pendingAlertId.
         */
        public byte[] getAlertId() {
            return getArguments().getByteArray("alert_id");
        }
    }

    /**
     * Every subscription made here is registered against the given lifecycle.
     */
    public SessionAssignment(Context context, Lifecycle lifecycle, AccountRequests rep, RepEnvironment host) {
        this.context = context;
        this.rep = rep;
        this.host = host;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs on each activity resume. When a dismiss was deferred, the dialog is closed only if
        // it still shows that alert, compared by content with Arrays.equals. For example, if alert
        // A was marked while the app was in the background, a dialog showing A is dismissed but
        // one showing a newer alert B stays. pendingAlertId is cleared either way, so only the
        // first resume after marking checks.
        BaseActivity.resumeTracker.subscribe(lifecycle, new ValueCallback<BaseActivity>() {
            @Override
            public void onValue(BaseActivity value) {
                if (pendingAlertId != null) {
                    AssignmentDialog assignmentDialog = (AssignmentDialog) BaseActivity.getCurrent().getSupportFragmentManager().findFragmentByTag("session_assignment_dialog");
                    if (assignmentDialog != null && Arrays.equals(pendingAlertId, assignmentDialog.getAlertId())) {
                        assignmentDialog.dismiss();
                    }
                    pendingAlertId = null;
                }
            }
        });

        // When the capability turns on, the stored preference decides the value: a false
        // preference sends "0". When it turns off, the preference is forced to true and "1" is
        // sent.
        host.capAutoAssign.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>() {
            @Override
            public void onPair(Boolean was, Boolean is) {
                if (is) {
                    boolean newState = PrefUtils.getBoolean("B_enable_session_assignment");
                    SessionAssignment.this.host.getManager().sendValue(EnvKey.ENV_REP_AUTOASSIGN, newState ? "1" : "0");
                } else {
                    PrefUtils.putBoolean("B_enable_session_assignment", true);
                    SessionAssignment.this.host.getManager().sendValue(EnvKey.ENV_REP_AUTOASSIGN, "1");
                }
            }
        });

        rep.assignmentAlert.subscribe(lifecycle, new Listener6<ByteArray, String, String, ByteArray, String, String>() {

            @Override
            public void onEvent(ByteArray alertId, String title, String text, ByteArray sessionId,
                                String acceptText, String rejectText) {

                // The old notification and dialog are cleared before the new args are stored. With
                // no activity active, dismissAssignmentDialog() reads the previous pendingArgs to
                // mark that alert for dismissal on resume, which only works while pendingArgs
                // still holds the old alert.
                cancelNotification();
                dismissAssignmentDialog();

                Bundle args = new Bundle();
                args.putByteArray("alert_id", alertId.getBytes());
                args.putString("title", title);
                args.putString("text", text);
                args.putString("accept_text", acceptText);
                args.putString("reject_text", rejectText);
                // A null session ID leaves the key out, and the dialog then skips its session
                // panel.
                if (sessionId != null) {
                    args.putByteArray("session_id", sessionId.getBytes());
                }

                pendingArgs = args;
                // The active state of the current activity picks the channel: notification when
                // inactive, dialog when active.
                if (!BaseActivity.isCurrentActive()) {
                    showAssignmentNotification();
                } else {
                    showAssignmentDialog(BaseActivity.getCurrent());
                }
            }
        });
    }

    /**
     * Posts nothing if the alert ID is missing or empty.
     */
    private void showAssignmentNotification() {
        byte[] alertIdBytes = pendingArgs.getByteArray("alert_id");
        if (alertIdBytes == null || alertIdBytes.length == 0)  {
            return;
        }

        // The three PendingIntents all open MainActivity with request code 0 and differ only by
        // action, which keeps them distinct. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with the same action.
        Intent orientIntent = new Intent(context, MainActivity.class);
        orientIntent.setAction("com.lantarex.thinrep.android.ACTION_ASSIGNMENT_ALERT_RESPONSE");
        PendingIntent pendingOrientIntent = PendingIntent.getActivity(context, 0, orientIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent acceptIntent = new Intent(context, MainActivity.class);
        acceptIntent.setAction("com.lantarex.thinrep.android.ACTION_SESSION_ASSIGNMENT_ALERT_ACCEPT");
        PendingIntent pendingAcceptIntent = PendingIntent.getActivity(context, 0, acceptIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent rejectIntent = new Intent(context, MainActivity.class);
        rejectIntent.setAction("com.lantarex.thinrep.android.ACTION_ASSIGNMENT_ALERT_REJECT");
        PendingIntent pendingRejectIntent = PendingIntent.getActivity(context, 0, rejectIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The notification is built for the channel ID "com.lantarex.thinrep.android".
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.lantarex.thinrep.android");
        notificationBuilder.setContentTitle(pendingArgs.getString("title"));
        notificationBuilder.setTicker(pendingArgs.getString("text"));
        notificationBuilder.setContentText(pendingArgs.getString("text"));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setSmallIcon(R.drawable.ic_message_alert_white_24dp);
        notificationBuilder.setColor(context.getResources().getColor(R.color.orange));
        notificationBuilder.setContentIntent(pendingOrientIntent);
        notificationBuilder.addAction(R.drawable.ic_arrow_forward_white_24dp, context.getText(R.string.accept_session), pendingAcceptIntent);
        notificationBuilder.addAction(R.drawable.ic_close_white_24dp, context.getText(R.string.reject_session), pendingRejectIntent);
        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        // FLAG_NO_CLEAR is added to the built notification so clear-all does not remove it, while
        // setAutoCancel still removes it when the content is tapped.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(72347, notification);
    }

    /**
     * Closes any assignment dialog, or defers the close, and then removes the notification.
     */
    public void reset() {
        dismissAssignmentDialog();
        cancelNotification();
    }

    public void cancelNotification() {
        notificationManager.cancel(72347);
    }

    /**
     * With an active activity, calls dismiss() on the AssignmentDialog returned for the tag, whatever
     * its alert. Otherwise the alert ID moves to pendingAlertId for the next resume; with no
     * pendingArgs, nothing is marked.
     */
    public void dismissAssignmentDialog() {
        if (BaseActivity.isCurrentActive()) {
            // Looks the dialog up by the same tag that showAssignmentDialog() uses.
            DialogFragment assignmentDialog = (AssignmentDialog) BaseActivity.getCurrent().getSupportFragmentManager().findFragmentByTag("session_assignment_dialog");
            if (assignmentDialog != null) {
                assignmentDialog.dismiss();
            }
        } else {
            if (pendingArgs != null) {
                pendingAlertId = pendingArgs.getByteArray("alert_id");
                pendingArgs = null;
            }
        }
    }

    /**
     * Shows the dialog for the alert in pendingArgs on the given activity.
     */
    public void onAssignmentActivity(RepActivity activity) {
        showAssignmentDialog((BaseActivity) activity);
    }

    /**
     * Removes the notification and answers the alert in pendingArgs with 1. It does not close any
     * dialog.
     */
    public void accept() {
        cancelNotification();
        rep.answerAssignmentAlert(new ByteArray(pendingArgs.getByteArray("alert_id")), 1);
    }

    /**
     * Removes the notification and answers the alert in pendingArgs with 0.
     */
    public void reject() {
        cancelNotification();
        rep.answerAssignmentAlert(new ByteArray(pendingArgs.getByteArray("alert_id")), 0);
    }

    /**
     * The fragment takes pendingArgs itself as its arguments. The tag is how
     * dismissAssignmentDialog() and the resume handler find it again.
     */
    private void showAssignmentDialog(BaseActivity activity) {
        AssignmentDialog assignmentDialog = new AssignmentDialog();
        assignmentDialog.setArguments(pendingArgs);
        assignmentDialog.show(activity.getSupportFragmentManager(), "session_assignment_dialog");
    }
}
