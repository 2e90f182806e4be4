/*
 * Lets the user choose a jump group to pin the session to, optionally protected by a password.
 * onCreateDialog builds the views and fills the spinner from the groups the host allows. onResume
 * wires the checkbox and text watcher that keep the button and password field in step. OK stores
 * the choice in the "pin_logic" PinControlFragment and sends a first pinSession with state 0. Any
 * follow-up reply arrives through that fragment's pinResponse listener.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.client.rpc.AccountRequests;
import remote.sessionflags.values.FlagRegistry;
import app.session.model.Jump;
import app.session.model.ThinSession;
import app.util.SimpleTextWatcher;
import app.util.StringCodec;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.util.Vector;

public class PinDialogFragment extends DialogFragment {
    private Spinner locationSpinner;
    private ThinSession session;
    private CheckBox passwordCheckBox;
    private EditText passwordEdit;
    private Button okButton;

    /**
     * The button is enabled when the checkbox is unchecked or the password is non-empty. For
     * example, checked with "" disables it, and typing one character enables it. The field is also
     * hidden whenever the box is unchecked, which overrides the visibility set in onCreateDialog.
     */
    private void updateOkButton() {
        okButton.setEnabled(!passwordCheckBox.isChecked() || passwordEdit.length() > 0);
        passwordEdit.setVisibility(!passwordCheckBox.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AlertDialog only returns its buttons once the dialog has been shown, so this lookup
        // sits in onResume rather than onCreateDialog.
        okButton = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                // Unchecking clears the text, so the field starts empty when the box is checked
                // again.
                passwordEdit.setEnabled(checked);
                if (!checked) {
                    passwordEdit.setText("");
                }
                updateOkButton();
            }
        });
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                updateOkButton();
            }
        });
        // Applies the starting state; since the box starts unchecked, the password field is hidden
        // here.
        updateOkButton();
    }

    /**
     * Builds the spinner entries. session must already be set, because the constructor reads the
     * host's pinnable group list.
     */
    private class PinLocationAdapter extends ArrayAdapter<Jump> {
        public PinLocationAdapter(SessionActivity context) {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Vector<Jump> availablePins = new Vector<Jump>(context.getServer().getSessionModel().getGroups().getAll());
            Vector<Jump> restrictedPins = new Vector<Jump>(context.getServer().getSessionModel().getDefaultGroup().getAll());
            // session must already be set; onCreateDialog assigns it before building this
            // adapter.
            String pinGroups = session.getHostModel().pinnableJumpGroups.getValue();
            // A non-empty list is decoded into ids, and only groups whose key string appears in it
            // are kept. For example, ids "A" and "B" keep just the groups keyed A and B. With an
            // empty list, the default group's members are used instead. Default entries are
            // dropped in both branches.
            if (pinGroups.length() > 0) {
                Vector<String> ids = StringCodec.decodeList(pinGroups);
                for (Jump pin : availablePins) {
                    if (!pin.isDefault() && ids.contains(pin.getKey().toString())) {
                        add(pin);
                    }
                }
            } else {
                for (Jump pin : restrictedPins) {
                    if (!pin.isDefault()) {
                        add(pin);
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        session = ((SessionActivity)getActivity()).getSession();
        FlagRegistry state = ((SessionActivity)getActivity()).getSession().getHostModel();
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        View root = builder.inflate(R.layout.dialog_pin);
        locationSpinner = (Spinner)root.findViewById(R.id.pin_location_spinner);
        locationSpinner.setAdapter(new PinLocationAdapter((SessionActivity)getActivity()));
        passwordCheckBox = (CheckBox)root.findViewById(R.id.pin_password_checkbox);
        passwordEdit = (EditText)root.findViewById(R.id.pin_password_edit);
        passwordCheckBox.setChecked(false);
        // The password controls are shown only when capPinSession is 2, and are hidden otherwise.
        int visibility = state.capPinSession.getValue() == 2 ? View.VISIBLE : View.GONE;
        passwordCheckBox.setVisibility(visibility);
        passwordEdit.setVisibility(visibility);
        setCancelable(false);
        builder.setView(root);
        builder.setTitleRes(R.string.title_pin_session);
        builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The PinControlFragment must already be registered under the tag "pin_logic";
                // otherwise this lookup returns null and the next line throws.
                PinControlFragment pinFragment = (PinControlFragment)getFragmentManager().findFragmentByTag("pin_logic");
                Jump selectedPin = (Jump)locationSpinner.getSelectedItem();
                pinFragment.setSelectedPin(selectedPin);
                // The password is taken only while the box is checked; otherwise "" is stored and
                // sent.
                String password = passwordCheckBox.isChecked() ? passwordEdit.getText().toString() : "";
                pinFragment.setPassword(password);
                AccountRequests accountRequests = ((RepActivity)getActivity()).getServer().getAccountRequests();
                // The first request always carries state 0. The states offered by a later
                // pinResponse are sent by PinConfirmListener instead.
                int state = 0;
                accountRequests.pinSession(session.getSessionKey(), selectedPin.getKey(), password, state);
            }
        });
        builder.setPositiveButtonRes(R.string.cancel, null);
        builder.setCanceledOnTouchOutside(false);
        return builder.create();
    }
}
