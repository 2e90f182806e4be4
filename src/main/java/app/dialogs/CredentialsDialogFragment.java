package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.thin.message.ThinCredentials;
import app.util.SimpleTextWatcher;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

/*
 * Prompts the user with a login dialog to enter credentials for the remote host
 * */
public class CredentialsDialogFragment extends DialogFragment {
    /*
     * Re-evaluates the Ok button whenever either entry changes
     * */
    private SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
            updateOkButton();
        }
    };

    private Button okButton;
    private EditText userEdit;
    private EditText passwordEdit;

    /*
     * Enables the Ok button only if both entries are non-empty
     * */
    private void updateOkButton() {
        // An entry holding only spaces still counts as non-empty.
        okButton.setEnabled(userEdit.length() > 0 && passwordEdit.length() > 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The positive button is looked up here and not in onCreateDialog, because the builder has
        // not yet produced the dialog there. It starts disabled because both entries start empty.
        okButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setEnabled(false);
        // The watchers are attached only after okButton is assigned, since updateOkButton
        // dereferences it.
        userEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create alert dialog builder
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        // create creds dialog inflated from xml layout
        View view = alertDialogBuilder.inflate(R.layout.dialog_credentials_entry);
        // record entry to username
        userEdit = (EditText) view.findViewById(R.id.credentials_entry_user_edit);
        // record entry to password
        passwordEdit = (EditText) view.findViewById(R.id.credentials_entry_password_edit);

        // configure dialog title
        alertDialogBuilder.setTitle(R.string.creds_entry);

        // advise entry of domain name if needed
        alertDialogBuilder.setMessage(R.string.creds_may_need_domain);

        // make outside touch able to cancel
        alertDialogBuilder.setCanceledOnTouchOutside(true);

        // configure Ok button to submit the credentials
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // send the entered credentials for the current session
                ((SessionActivity) getActivity()).getServer().getAccountRequests().sendCredentials(
                        ((SessionActivity) getActivity()).getSession().getId(), ThinCredentials.thinCredentialsUserPass,
                        userEdit.getText().toString(), // username
                        passwordEdit.getText().toString() // password
                );
            }
        });

        // configure Cancel button
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);

        // assign view to dialog
        alertDialogBuilder.setView(view);

        return alertDialogBuilder.create();
    }

}
