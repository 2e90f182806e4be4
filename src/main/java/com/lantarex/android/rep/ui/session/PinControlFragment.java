/*
 * Runs the pin and unpin flows for the current session and survives activity recreation as a
 * retained fragment. handlePinAction reads the host's sessionPinned value and opens the pin
 * dialog, an unpin confirmation or a password prompt. The pinResponse and unpinResponse listeners
 * react to server replies for this session's key by opening further dialogs. The nested dialogs
 * reach this instance through SessionActivity.getPinLogic to read or clear the stored pin and
 * password. onActivityCreated must run before attachListeners or handlePinAction, since both need
 * session, hostModel and accountRequests.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.client.rpc.AccountRequests;
import remote.sessionflags.values.FlagRegistry;
import app.session.model.Jump;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.base.BaseActivity.AlertFragment;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

/**
 * Coordinates pinning and unpinning. It picks a dialog from the sessionPinned code and keeps the
 * chosen pin and password between PinDialogFragment and PinConfirmDialog. It also answers
 * pinResponse and unpinResponse events for this session.
 */
public class PinControlFragment extends Fragment {
    /**
     * Set when the pin dialog's OK is pressed, read when PinConfirmDialog builds its buttons, and
     * reset to null by PinConfirmListener once a pin request has been sent.
     */
    private Jump selectedPin;
    private AccountRequests accountRequests;
    private ThinSession session;
    private FlagRegistry hostModel;
    /**
     * Follows the same lifecycle as selectedPin. It is "" when no password was chosen and null
     * after a confirmed pin request.
     */
    private String password;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fields are set unless a retained instance keeps them (a fresh creation, or one
        // restored from saved state). attachListeners, handlePinAction and both listeners
        // dereference them.
        if (session == null) {
            session = ((SessionActivity)getActivity()).getSession();
            hostModel = session.getHostModel();
            accountRequests = ((SessionActivity)getActivity()).getServer().getAccountRequests();
        }
    }

    /**
     * Both subscriptions last as long as the given lifecycle. accountRequests must already be set,
     * or this throws.
     */
    public void attachListeners(Lifecycle lifecycle) {
        accountRequests.pinResponse.subscribe(lifecycle, pinListener);
        accountRequests.unpinResponse.subscribe(lifecycle, unpinListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across configuration changes, which is why
        // onActivityCreated only looks them up when session is still null.
        setRetainInstance(true);
    }

    public String getPassword() {
        return password;
    }

    public Jump getSelectedPin() {
        return selectedPin;
    }

    public void handlePinAction() {
        // Codes 2, 3 and 4 are the only ones acted on; any other value does nothing. For example,
        // code 3 calls unpin(""), and because that password is empty it opens UnpinConfirmDialog
        // rather than sending a request.
        int code = hostModel.sessionPinned.getValue();
        switch (code) {
        case 2:
            showPinDialog();
            break;
        case 3:
            unpin("");
            break;
        case 4:
            showLoginJumpPassword();
            break;
        default:
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("created", true);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSelectedPin(Jump pin) {
        selectedPin = pin;
    }

    private void showLoginJumpPassword() {
        // The password prompt shows the login_jump_item string as its message.
        showUnpinPasswordDialog(getString(R.string.login_jump_item));
    }

    private void showPinDialog() {
        new PinDialogFragment().show(getFragmentManager(), "pin_dialog");
    }

    private Listener4<ByteArray, String, Integer, Integer> pinListener = new Listener4<ByteArray, String, Integer, Integer>() {
        @Override
        public void onEvent(ByteArray id, String message, Integer stateYes, Integer stateNo) {
            // Replies for other sessions share this event, so any id not equal to this session's
            // key is ignored.
            if (!id.equals(session.getSessionKey()))
                return;

            // Only show the dialog when there is a message.
            if (message.length() == 0)
                return;

            // The message and both states go into the dialog's arguments, which DialogFragment
            // keeps if the dialog is recreated.
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putInt("stateYes", stateYes);
            args.putInt("stateNo", stateNo);
            PinConfirmDialog dialog = new PinConfirmDialog();
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "pin_confirm_dialog");
        }
    };

    private Listener3<ByteArray, String, Boolean> unpinListener = new Listener3<ByteArray, String, Boolean>() {
        @Override
        public void onEvent(ByteArray id, String message, Boolean passwordRequired) {
            if (!id.equals(session.getSessionKey()))
                return;

            // When a password is required the prompt opens even if the message is empty; the
            // empty-message check only applies to the plain alert.
            if (passwordRequired) {
                showUnpinPasswordDialog(message);
            } else {
                // Only show the dialog when there is a message.
                if (message.length() == 0)
                    return;

                AlertFragment alert = new AlertFragment();
                Bundle args = new Bundle();
                args.putString("title", PinControlFragment.this.getString(R.string.company));
                args.putString("message", message);
                alert.setArguments(args);
                alert.show(getFragmentManager(), "unpin_response_dialog");
            }
        }
    };

    private void showUnpinPasswordDialog(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        UnpinPasswordDialog dialog = new UnpinPasswordDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "unpin_password_dialog");
    }

    /**
     * An empty password leads to a confirmation whose button sends the unpin with ""; a non-empty
     * one is sent straight away. So an empty entry in UnpinPasswordDialog ends in that
     * confirmation.
     */
    private void unpin(String password) {
        if (0 == password.length()) {
            new UnpinConfirmDialog().show(getFragmentManager(), "unpin_dialog");
        } else {
            accountRequests.unpinSession(session.getSessionKey(), password);
        }
    }

    /**
     * Shows the server's pin message. If both states are equal there is a single OK button that
     * reopens the pin dialog. Otherwise there are yes and no buttons, and each sends pinSession
     * with its own state.
     */
    public static class PinConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitleRes(R.string.company);
            builder.setMessage(args.getString("message"));
            int stateYes = args.getInt("stateYes");
            int stateNo = args.getInt("stateNo");
            // For example, stateYes 5 and stateNo 5 give only the OK button and send nothing; 5
            // and 6 give two buttons that send 5 or 6.
            if (stateYes == stateNo) {
                builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PinDialogFragment().show(getFragmentManager(), "pin_dialog");
                    }
                });
            } else {
                // The pin and password are read once, when the dialog is built, and captured by
                // both listeners. The stored pin must be non-null, because PinConfirmListener
                // dereferences it on click.
                PinControlFragment pinLogic = ((SessionActivity)getActivity()).getPinLogic();
                builder.setNeutralButtonRes(R.string.yes, new PinConfirmListener((SessionActivity)getActivity(), pinLogic.getSelectedPin(),
                        pinLogic.getPassword(), stateYes));
                builder.setPositiveButtonRes(R.string.no,
                        new PinConfirmListener((SessionActivity)getActivity(), pinLogic.getSelectedPin(), pinLogic.getPassword(), stateNo));
            }
            return builder.create();
        }
    }

    /**
     * Holds the values captured when the dialog was built. On click it sends one pinSession with
     * its state and then clears the fragment's stored pin and password, so the next flow starts
     * empty.
     */
    private static class PinConfirmListener implements DialogInterface.OnClickListener {
        private Jump pin;
        private String password;
        private int state;
        private SessionActivity activity;

        public PinConfirmListener(SessionActivity activity, Jump pin, String password, int state) {
            this.activity = activity;
            this.pin = pin;
            this.password = password;
            this.state = state;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.getServer().getAccountRequests().pinSession(activity.getSession().getSessionKey(), pin.getKey(), password,
                    state);
            activity.getPinLogic().setPassword(null);
            activity.getPinLogic().setSelectedPin(null);
        }
    }

    /**
     * Asks for the unpin password and hands whatever was typed to unpin; an empty entry falls
     * through to the confirmation dialog. Cancel has no listener and only closes the dialog.
     */
    public static class UnpinPasswordDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            View root = builder.inflate(R.layout.dialog_password_input);
            final EditText passwordEdit = (EditText)root.findViewById(R.id.password_edit);
            builder.setTitleRes(R.string.company);
            builder.setMessage(getArguments().getString("message"));
            builder.setView(root);
            builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String password = passwordEdit.getText().toString();
                    SessionActivity sessionActivity = (SessionActivity)getActivity();
                    PinControlFragment logic = sessionActivity.getPinLogic();
                    // unpin is private, but this nested class can still call it on the instance it
                    // gets from the activity.
                    logic.unpin(password);
                }
            });
            builder.setPositiveButtonRes(R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Confirms an unpin that needs no password and sends unpinSession with an empty password.
     */
    public static class UnpinConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitleRes(R.string.company);
            builder.setMessageRes(R.string.confirm_unpin);
            builder.setNeutralButtonRes(R.string.unpin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SessionActivity sessionActivity = (SessionActivity)getActivity();
                    AccountRequests controller = ((RepActivity)getActivity()).getServer().getAccountRequests();
                    controller.unpinSession(sessionActivity.getSession().getSessionKey(), "");
                }
            });
            builder.setPositiveButtonRes(R.string.cancel, null);
            return builder.create();
        }
    }
}
