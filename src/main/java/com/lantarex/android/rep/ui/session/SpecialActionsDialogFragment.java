/*
 * Shows the special actions as a selectable list and acts on the one the user picks.
 * onCreateDialog builds the list view and hands it, together with actionListener and a Lifecycle
 * owned here, to SpecialActionsAdapter. onDestroy clears that Lifecycle when the fragment goes.
 * Picking an item closes the list first, and then a notice, a confirmation prompt or a direct send
 * follows, in that order of priority.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.session.model.Item;
import app.util.events.Lifecycle;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.SelectableListView;
import com.lantarex.thinrep.android.R;

/**
 * Lists the special actions. Picking one shows its notice, asks for confirmation through
 * ConfirmActionDialog, or sends its id as the chosen action.
 */
public class SpecialActionsDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog and used by actionListener, so a selection can only be handled
     * after the dialog has been built.
     */
    private SessionActivity sessionActivity;
    private Lifecycle lifecycle = new Lifecycle();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the lifecycle handed to SpecialActionsAdapter in onCreateDialog.
        lifecycle.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sessionActivity = (SessionActivity)getActivity();
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        SelectableListView selectView = new SelectableListView(getActivity());
        selectView.setLayoutParams(layout);
        selectView.setExpanded(true);
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitleRes(R.string.special_actions);
        builder.setView(selectView);
        builder.setCanceledOnTouchOutside(true);
        // The adapter is not stored here; it gets the view, the listener and lifecycle to work
        // with.
        new SpecialActionsAdapter((SessionActivity)getActivity(), actionListener, lifecycle, selectView);
        return builder.create();
    }

    private SpecialActionsAdapter.ItemSelectListener actionListener = new SpecialActionsAdapter.ItemSelectListener() {
        @Override
        public void onItemSelected(Item item) {
            // The list is closed before any follow-up, so each branch below ends with it
            // dismissed.
            dismiss();
            // An item that has both a notice and a prompt only shows the notice and sends nothing.
            if (item.hasNotice()) {
                sessionActivity.showMessage(item.getNotice(), item.getLabel(), false);
                return;
            }
            if (item.hasPrompt()) {
                Bundle args = new Bundle();
                args.putString("title", item.getLabel());
                args.putString("message", item.getPrompt());
                args.putString("action_id", item.getId());
                ConfirmActionDialog dialog = new ConfirmActionDialog();
                dialog.setArguments(args);
                // The activity's fragment manager is used because this fragment has just been
                // dismissed.
                dialog.show(sessionActivity.getSupportFragmentManager(), "screen_sharing_dialog");
                return;
            }
            sessionActivity.sendSpecialAction(item.getId());
        }
    };

    /**
     * Asks the user to confirm an action, using the title, message and action_id arguments. Yes
     * sends that id, and No has no listener, so it only closes the dialog.
     */
    public static class ConfirmActionDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(getArguments().getString("title"));
            builder.setMessage(getArguments().getString("message"));

            builder.setNeutralButtonRes(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SessionActivity sessionActivity = (SessionActivity)getActivity();
                    sessionActivity.sendSpecialAction(getArguments().getString("action_id"));
                }
            });

            builder.setPositiveButtonRes(R.string.no, null);

            return builder.create();
        }
    }
}
