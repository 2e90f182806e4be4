/*
 * Turns invite-related server events into dialogs and keeps the data those dialogs read, as a
 * retained fragment. An inviteStart event requests the invite profiles. The profile list reply
 * opens either NoPoliciesDialog or ExternalInviteDialog. A generated key opens InviteKeyDialog,
 * whose arguments start from the stored extras. Every dialog uses the tag "active_dialog".
 * onActivityCreated must run before attachListeners.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.client.rpc.AccountRequests;
import app.session.dialog.ExternalInviteDialog;
import app.session.dialog.InviteKeyDialog;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener5;
import app.util.events.ValueCallback;
import app.codec.tuple.Triple;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.util.List;

public class SessionEventFragment extends Fragment {
    private AccountRequests accountRequests;
    /** Policies received before the external invite dialog is shown */
    private List<Triple<String, String, String>> dialogItems;
    /**
     * Stored and returned only through setSelectedIndex and getSelectedIndex; nothing in this
     * class reads it.
     */
    private int selectedIndex;
    /** Base arguments for the invite key dialog */
    private Bundle extras;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is looked up unless a retained instance keeps it; attachListeners
        // dereferences accountRequests, so it must have been set here first.
        if (accountRequests == null) {
            accountRequests = ((SessionActivity)getActivity()).getServer().getAccountRequests();
        }
    }

    /**
     * Every subscription is tied to the given lifecycle, and the three run independently of one
     * another.
     */
    public void attachListeners(Lifecycle lifecycle) {
        accountRequests.inviteProfilesResponse.subscribe(lifecycle, new ValueCallback<List<Triple<String, String, String>>>() {
            @Override
            public void onValue(List<Triple<String, String, String>> items) {
                // An empty list means there are no policies to choose from
                if ("[]".equals(items.toString())) {
                    new NoPoliciesDialog().show(getFragmentManager(), "active_dialog");
                } else {
                    // The items are stored before the dialog is shown, so the dialog can read them
                    // through getDialogItems.
                    dialogItems = items;
                    new ExternalInviteDialog().show(getFragmentManager(), "active_dialog");
                }
            }
        });

        accountRequests.inviteKeyGenerated.subscribe(lifecycle, new Listener5<ByteArray, ByteArray, ByteArray, ByteArray, ByteArray>() {
            @Override
            public void onEvent(ByteArray arg1, ByteArray prettyKey, ByteArray keyUrl, ByteArray emailSubject, ByteArray emailBody) {
                // The base extras are copied, so each event builds a fresh bundle and the stored
                // extras stay unchanged. setExtras must have been called before a key arrives. The
                // first argument is ignored.
                Bundle args = new Bundle(extras);
                args.putString("pretty_key", prettyKey.toString());
                args.putString("key_url", keyUrl.toString());
                args.putString("email_subject", emailSubject.toString());
                args.putString("email_body", emailBody.toString());
                InviteKeyDialog dialog = new InviteKeyDialog();
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "active_dialog");
            }
        });

        accountRequests.inviteStart.subscribe(lifecycle, new Listener3<ByteArray, ByteArray, ByteArray>() {
            @Override
            public void onEvent(ByteArray arg1, ByteArray arg2, ByteArray arg3) {
                // Every poll event triggers requestInviteProfiles, whatever values it carries.
                accountRequests.requestInviteProfiles();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps dialogItems, selectedIndex and extras when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("created", true);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setExtras(Bundle bundle) {
        extras = bundle;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<Triple<String, String, String>> getDialogItems() {
        return dialogItems;
    }

    /**
     * Error dialog shown when the profile list comes back empty; its title joins the company and
     * error strings with a space.
     */
    public static class NoPoliciesDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(getString(R.string.external_invite_error_no_policies));
            builder.setTitle(getString(R.string.company) + " " + getString(R.string.error));
            builder.setNegativeButtonRes(R.string.ok, null);
            return builder.create();
        }
    }
}
