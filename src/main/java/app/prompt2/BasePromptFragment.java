/*
 * Shows a prompt dialog built from the fragment arguments "title", "message" and "timeout", and
 * leaves the body view and the result callback to subclasses. onCreateDialog can add a countdown,
 * driven by a Handler that re-posts itself every 250 ms, and adds OK and Cancel buttons when
 * hasOkCancel is true. Each of those paths ends in complete, which clears pending, calls onConfirm
 * and dismisses the dialog. onDestroy sends a cancel through onConfirm when no result has gone out
 * and state was never saved, and then stops the countdown. Subclasses can clear the shared pending
 * flag to silence the countdown when they close the dialog themselves.
 */
package app.prompt2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.client.rpc.FileRequestSender;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

/**
 * Base for prompts that end by button, list item or countdown. Subclasses supply the body, the
 * result callback and whether OK/Cancel buttons exist. The delivered flag keeps onDestroy from sending
 * a result after complete already has.
 */
public abstract class BasePromptFragment extends DialogFragment {

    /**
     * Set in onCreateDialog, where the responder is taken from the activity's server, so both stay
     * null until the dialog is built.
     */
    protected RepActivity activity;
    protected FileRequestSender responder;
    private TextView rangeWarningView;
    private TextView countdownView;

    /**
     * delivered is set once onConfirm has run through complete or onDestroy; stateSaved is set once onSaveInstanceState() has
     * run.
     */
    private boolean delivered = false;
    private boolean stateSaved = false;
    private Handler timeoutHandler;
    /**
     * True while the prompt waits for an answer; the countdown handler returns early once it is
     * false.
     */
    protected Boolean pending = true;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deliver a cancel if nothing was delivered yet and onSaveInstanceState() was never called.
        if (!delivered && !stateSaved) {
            // Reports the prompt as canceled, so a prompt that closes without any button or
            // timeout still gives its subclass a result.
            onConfirm(true);
            delivered = true;
        }
        pending = false;

        // Stop the countdown.
        if (timeoutHandler != null) {
            // Drops any queued tick; a tick that still runs sees pending as false and does
            // nothing.
            timeoutHandler.removeMessages(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        stateSaved = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = ((RepActivity)getActivity());
        responder = activity.getServer().getFileRequestSender();
        Bundle args = getArguments();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);

        final LinearLayout layout = (LinearLayout)builder.inflate(R.layout.prompt_base);
        rangeWarningView = (TextView)layout.findViewById(R.id.prompt_base_range_warning);

        String title = args.getString("title");
        if (title != null && !title.isEmpty())
            builder.setTitle(title);

        builder.setMessage(args.getString("message"));

        LinearLayout subDialog = buildBody(builder, savedInstanceState);
        if (subDialog != null) {
            layout.addView(subDialog);
        }

        int timeout = args.getInt("timeout");
        if (timeout > 0) {
            countdownView = (TextView)layout.findViewById(R.id.prompt_base_countdown);
            countdownView.setVisibility(View.VISIBLE);

            timeoutHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // If we're done, don't do anything.
                    if (!pending)
                        return true;

                    Bundle args = getArguments();
                    // Remaining seconds are timeout minus the seconds elapsed since the
                    // "timestamp" argument, compared against the clock in whole seconds: timeout
                    // 30, timestamp 1000 and a clock of 1012 give 18. The remaining time is worked
                    // out from the clock on every tick rather than counted down, so late ticks do
                    // not make it drift.
                    int countDown = args.getInt("timeout") - (((int)(System.currentTimeMillis() / 1000)) - args.getInt("timestamp"));
                    if (countDown > 0) {
                        String label = getString(R.string.prompt_timeout_label) + " " + countDown;
                        countdownView.setText(label);

                        // Polling four times a second keeps the shown number within a quarter
                        // second of the real remaining time.
                        timeoutHandler.sendEmptyMessageDelayed(0, 250);
                    }
                    else {
                        // A timeout counts as a cancel and runs the callback; the user is then
                        // told that the prompt expired.
                        complete(true, true);
                        activity.showMessage(getString(R.string.prompt_timed_out_message),
                                getString(R.string.prompt_notification_title),
                                false);
                   }
                    return true;
                }
            });
            // Runs the first tick at once, so the label appears without waiting 250 ms.
            timeoutHandler.sendEmptyMessage(0);
        }

        if (hasOkCancel()) {
            // OK is the neutral button and reports not canceled; Cancel is the positive button and
            // reports canceled. Both go through complete, so delivered is set and onDestroy sends
            // nothing more.
            builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    complete(true, false);
                }
            });

            builder.setPositiveButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    complete(true, true);
                }
            });
        }

        // The inflated layout becomes the dialog's view only when a countdown runs or the layout
        // holds more than two children, and that count includes any body view added from
        // buildBody.
        if (timeoutHandler != null || layout.getChildCount() > 2) {
            builder.setView(layout);
        }

        return builder.create();
    }

    /**
     * Enables the dialog's positive button and hides the range warning; disableOk does the
     * reverse. Both need the dialog to be built, because getDialog and rangeWarningView only have
     * values after onCreateDialog.
     */
    protected void enableOk() {
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        rangeWarningView.setVisibility(View.GONE);
    }

    protected void disableOk() {
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        rangeWarningView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing pending first stops any queued countdown tick from acting. Setting delivered keeps
     * onDestroy from sending a second result. With doCallback false the prompt closes without calling
     * onConfirm.
     */
    public void complete(Boolean doCallback, Boolean canceled) {
        pending = false;

        if (doCallback) {
            onConfirm(canceled);
            delivered = true;
        }

        dismiss();
    }

    /**
     * Returns an extra view that is appended below the message, or null for none. It is called
     * during onCreateDialog, before the countdown and the buttons are set up.
     */
    protected abstract LinearLayout buildBody(AlertDialogBuilder builder, Bundle savedInstanceState);

    /**
     * Receives the result: true for the Cancel button, a timeout or a teardown with nothing
     * delivered, and false for OK.
     */
    protected abstract void onConfirm(Boolean canceled);

    protected abstract boolean hasOkCancel();


}
