package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.session.item.QueueExpandableAdapter;
import app.session.model.SessionList;
import app.session.model.ThinSession;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.SelectableListView;
import com.lantarex.thinrep.android.R;

import java.util.Collection;

/*
 * This dialog hosts an expandable list view of all active sessions.
 * */
public class ActiveSessionsDialogFragment extends DialogFragment {
    private QueueExpandableAdapter sessionsAdapter;
    private SessionList sessionsData;
    /**
     * Every subscription made in onCreateDialog is registered with this Lifecycle, so one dispose
     * call releases all of them together.
     */
    private Lifecycle disposables = new Lifecycle();

    /**
     * Dispose of the listeners registered while the dialog was shown.
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());

        // obtain session list
        sessionsData = ((RepActivity) getActivity()).getServer().getSessionModel().getSessionList();

        // if no sessions, break here
        if (sessionsData.size() == 0) {
            dialog.setMessage(R.string.no_active_sessions);
            return dialog.create();
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // create and populate the host list
        SelectableListView hostList = new SelectableListView(getActivity());
        hostList.setLayoutParams(params);
        hostList.setExpanded(true);
        // The adapter gets the same Lifecycle, so any listeners it registers are released with the
        // dialog's own.
        sessionsAdapter = new QueueExpandableAdapter((RepActivity) getActivity(), disposables, hostList, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        // while open, feed the same list adapter while noting additions or removals
        sessionsData.added.subscribe(disposables, new ValueCallback<ThinSession>() {
            @Override
            public void onValue(ThinSession value) {
                sessionsAdapter.addItem(value);
            }
        });

        sessionsData.removed.subscribe(disposables, new ValueCallback<ThinSession>() {
            @Override
            public void onValue(ThinSession value) {
                sessionsAdapter.removeItem(value);

                // if no more active sessions, dismiss
                if (sessionsData.size() == 0) {
                    dismiss();
                }
            }
        });

        // add sessions to list
        Collection<ThinSession> values = sessionsData.getSessions();
        sessionsAdapter.addItems(values);

        dialog.setTitle(R.string.active_sessions);

        // add scrollable expandable list view
        dialog.setView(hostList);

        return dialog.create();
    }
}
