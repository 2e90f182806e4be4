package app.session.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.settings.DualPaneFragment;
import app.session.model.ThinSession;
import app.session.model.TimedNotice;
import app.thin.message.EnvKey;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.rep.ui.session.JumpStatsView;
import com.lantarex.android.rep.ui.session.SessionTerminationOptionsView;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import remote.sessionflags.values.FlagRegistry;

/**
 * Session summary tab holding the notes list, note entry, external key field, termination options
 * and a stats panel.
 */
public class SummaryFragment extends DualPaneFragment
{
    //Views
    private Button refreshNotesButton;
    private EditText externalKeyEdit;
    private Button externalKeySubmitButton;
    private FrameLayout infoViewContainer;
    private SessionTerminationOptionsView terminationOptionsView;
    private TextView notesView;
    private Button addNoteButton;
    private SpannableStringBuilder notesBuffer = new SpannableStringBuilder();
    private TextView notesMissingView;
    private LinearLayout notesEntryLayout;
    private ThinSession sessionRef;
    private FlagRegistry sessionEnvironment;

    private void refreshNotes()
    {
        // The buffer is emptied before the reload so notices delivered by the reload are not
        // appended after stale ones.
        clearNotes();
        sessionRef.getNotes().reload();
    }

    private void showNoNotesMessage()
    {
        notesMissingView.setText(R.string.summary_no_notes_exist);
        // The placeholder switches to the no-notes text, which stays visible until appendNote
        // receives a note; the notes are then requested again.
        activity.getServer().getAccountRequests().requestNotes(sessionRef.getId());
    }

    private void addInfoPanel()
    {
        JumpStatsView view = new JumpStatsView(getActivity(), ((SessionActivity)getActivity()).getSession());
        infoViewContainer.addView(view);
    }

    private void clearNotes()
    {
        notesBuffer.clear();
        notesView.setText("");
        notesMissingView.setVisibility(View.VISIBLE);
    }

    public static class AddNoteDialog extends DialogFragment
    {
        private SessionActivity activity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            activity = (SessionActivity)getActivity();
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            LinearLayout layout = (LinearLayout)builder.inflate(R.layout.dialog_add_note);
            final EditText editText = (EditText)layout.findViewById(R.id.add_note_edit);
            builder.setTitleRes(R.string.summary_add_note);
            builder.setMessageRes(R.string.summary_enter_note);
            builder.setView(layout);
            builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    String newNote = editText.getText().toString();
                    activity.getServer().getAccountRequests().addNote(activity.getSession().getId(), newNote);
                    // Only a SummaryFragment found under the active_fragment tag is refreshed
                    // after adding a note; any other fragment there is left alone.
                    Fragment singleFragment = getFragmentManager().findFragmentByTag("active_fragment");
                    if(singleFragment instanceof SummaryFragment)
                    {
                        ((SummaryFragment)singleFragment).showNoNotesMessage();
                    }
                }
            });
            builder.setPositiveButtonRes(R.string.cancel, null);
            return builder.create();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshNotes();
    }

    private void appendNote(TimedNotice note)
    {
        // When isAdded() is false the notice is dropped, not buffered for later.
        if(!isAdded())
        {
            return;
        }
        notesMissingView.setVisibility(View.GONE);
        // Each note adds a bold header line followed by its text line, e.g. "[name at date]" then
        // the text.
        SpannableString title = new SpannableString("[" + note.getName() + " at " + note.getDate() + "]\n");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBuffer.append(title);
        SpannableString text = new SpannableString(note.getText() + "\n");
        notesBuffer.append(text);
        // The view receives a subsequence spanning the whole buffer, which keeps the bold spans.
        notesView.setText(notesBuffer.subSequence(0, notesBuffer.length()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        sessionRef = ((SessionActivity)activity).getSession();
        sessionEnvironment = sessionRef.getHostModel();
        // Any nonzero capNotes value hides the note entry; the capNotes listener in onStateReady
        // shows or hides it again on each change.
        if(sessionEnvironment.capNotes.getValue() != 0)
        {
            notesEntryLayout.setVisibility(View.GONE);
        }
        // Until notes are requested, the placeholder says none have been pulled.
        notesMissingView.setText(R.string.summary_no_notes_pulled);
        addInfoPanel();
        terminationOptionsView.setSessionEnvironment(sessionEnvironment);
        refreshNotesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDetailPane();
                notesMissingView.setText(R.string.summary_no_notes_exist);
                activity.getServer().getAccountRequests().requestNotes(sessionRef.getId());
            }
        });
        addNoteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AddNoteDialog().show(getFragmentManager(), "active_dialog");
            }
        });
        // Edits reach the appliance only on submit; registry changes overwrite the field through
        // the listener in onStateReady.
        externalKeyEdit.setText(sessionEnvironment.externalKey.getValue());
        externalKeySubmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.getServer().getDispatcher().sendValue(EnvKey.ENV_SESSION_EXTERNALKEY, externalKeyEdit.getText().toString(), sessionRef.getId());
            }
        });
        // In dual-pane layout notes load at once by simulating a tap on refresh, which also opens
        // the detail pane.
        if(refreshNotesButton.isShown() && isDualPane())
        {
            refreshNotesButton.performClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_session_summary, container, false);
        notesEntryLayout = (LinearLayout)view.findViewById(R.id.summary_notes_entry);
        refreshNotesButton = (Button)view.findViewById(R.id.summary_notes_refresh_button);
        externalKeyEdit = (EditText)view.findViewById(R.id.summary_external_key_edit);
        externalKeySubmitButton = (Button)view.findViewById(R.id.summary_external_key_submit);
        infoViewContainer = (FrameLayout)view.findViewById(R.id.summary_info_view);
        terminationOptionsView = (SessionTerminationOptionsView)view.findViewById(R.id.summary_session_termination_options_widget);
        notesView = (TextView)view.findViewById(R.id.summary_notes_view);
        notesMissingView = (TextView)view.findViewById(R.id.summary_notes_missing_view);
        addNoteButton = (Button)view.findViewById(R.id.summary_notes_button_add);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onStateReady(Lifecycle lifecycle)
    {
        // The chosen termination option is sent to the host as the session lock env value, in
        // decimal text.
        terminationOptionsView.selectedOption.subscribe(lifecycle, new ValueCallback<Integer>()
        {
            @Override
            public void onValue(Integer option)
            {
                activity.getServer().getDispatcher().sendValue(EnvKey.ENV_SESSION_LOCK, String.valueOf(option), sessionRef.getId());
            }
        });

        // One listener serves both lock flags; a change to either only redraws the options view.
        PairCallback lockChangedListener = new PairCallback()
        {
            @Override
            public void onPair(Object oldValue, Object newValue)
            {
                terminationOptionsView.refreshView();
            }
        };

        sessionEnvironment.capLock.changeNotifier.subscribe(lifecycle, lockChangedListener);
        sessionEnvironment.sessionLock.changeNotifier.subscribe(lifecycle, lockChangedListener);

        // The Boolean carried by notice events is not used here.
        sessionRef.getNotes().noticeAdded.subscribe(lifecycle, new PairCallback<TimedNotice, Boolean>()
        {
            @Override
            public void onPair(TimedNotice note, Boolean reloaded)
            {
                appendNote(note);
            }
        });

        sessionRef.getNotes().cleared.subscribe(lifecycle, new VoidCallback()
        {
            @Override
            public void invoke()
            {
                clearNotes();
            }
        });

        sessionEnvironment.externalKey.changeNotifier.subscribe(lifecycle, new PairCallback<String, String>()
        {
            @Override
            public void onPair(String oldValue, String newValue)
            {
                externalKeyEdit.setText(newValue);
            }
        });

        sessionEnvironment.capNotes.changeNotifier.subscribe(lifecycle, new PairCallback<Integer, Integer>()
        {
            @Override
            public void onPair(Integer oldValue, Integer newValue)
            {
                notesEntryLayout.setVisibility(newValue != 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected int getListPaneId()
    {
        return R.id.summary_left_pane;
    }

    @Override
    protected int getDetailPaneId()
    {
        return R.id.summary_right_pane;
    }
}
