/*
 * Builds the dialog that asks for an invite policy, a name and a comment, then requests an invite
 * key from the server. onCreateDialog loads the policy triples from the activity's invite logic
 * and puts their second elements in the spinner. It shows the third element of the selected triple
 * as the description. onResume runs once the dialog exists: it looks up the positive button and
 * wires one text watcher to both fields, so the errors and the button's enabled state follow
 * whether either field is empty. Send stores the choices in the invite logic's extras and then
 * sends the request.
 */
package app.session.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.session.model.ComputerEntry;
import app.session.model.ComputerList;
import app.util.SimpleTextWatcher;
import app.codec.tuple.Triple;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

@SuppressLint("InflateParams")
public class ExternalInviteDialog extends DialogFragment
{
	private SessionActivity activity;
	private Button sendButton;
	private Spinner policySpinner;
	private TextView policyDescription;
	private TextInputLayout usernameLayout;
	private TextInputLayout commentsLayout;
	private TextInputEditText usernameEdit;
	private TextInputEditText commentsEdit;
	/**
	 * Each triple is (value sent to the server, label shown in the spinner, description); spinner
	 * positions index this list directly, so the two must stay in the same order.
	 */
	private List<Triple<String, String, String>> policies;

	/**
	 * Shared by both fields; it ignores its arguments and re-checks both lengths, so any single
	 * call refreshes both errors and the button state together.
	 */
	private SimpleTextWatcher textWatcher = new SimpleTextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (usernameEdit.length() == 0)
			{
				usernameLayout.setError(getString(R.string.external_invite_dialog_incomplete_field));
			}
			else
			{
				usernameLayout.setError(null);
			}
			if (commentsEdit.length() == 0)
			{
				commentsLayout.setError(getString(R.string.external_invite_dialog_incomplete_field));
			}
			else
			{
				commentsLayout.setError(null);
			}
			sendButton.setEnabled(usernameEdit.length() > 0 && commentsEdit.length() > 0);
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// AlertDialog buttons exist only after the dialog has been shown, so this lookup has to
		// happen here and not in onCreateDialog.
		sendButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
		usernameEdit.addTextChangedListener(textWatcher);
		commentsEdit.addTextChangedListener(textWatcher);
		// Called once by hand with dummy arguments so the initially empty fields show their errors
		// and the button starts disabled before any typing.
		textWatcher.onTextChanged(null, 0, 0, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		activity = (SessionActivity) getActivity();
		policies = activity.getInviteLogic().getDialogItems();
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setTitleRes(R.string.external_invite_dialog_title);
		builder.setPositiveButtonRes(R.string.cancel, null);
		LinearLayout view = (LinearLayout) builder.inflate(R.layout.external_invite_dialog);
		builder.setView(view);
		policyDescription = view.findViewById(R.id.external_invite_policy_description);
		policySpinner = view.findViewById(R.id.external_invite_policy_spinner);
		usernameLayout = view.findViewById(R.id.external_invite_username_layout);
		usernameEdit = view.findViewById(R.id.external_invite_username_edit);
		commentsLayout = view.findViewById(R.id.external_invite_comments_layout);
		commentsEdit = view.findViewById(R.id.external_invite_comments_edit);
		builder.setNeutralButtonRes(R.string.send, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the first public site is used as the target, so the list must hold at least
				// one entry; next() on an empty iterator throws NoSuchElementException.
				ComputerList devList = activity.getServer().getSessionModel().getPublicSites();
				ComputerEntry device = devList.getEntries().iterator().next();
				String target = device.getId().toString();
				// The bundle keys match those InviteKeyDialog reads from its arguments: "policy",
				// "rep_name" and "rep_comment".
				Bundle profileFields = new Bundle();
				profileFields.putString("policy", policies.get(policySpinner.getSelectedItemPosition()).getFirst());
				profileFields.putString("rep_name", usernameEdit.getText().toString());
				profileFields.putString("rep_comment", commentsEdit.getText().toString());
				activity.getInviteLogic().setExtras(profileFields);
				// The final empty string is the key argument; InviteKeyDialog passes its existing
				// pretty key in that position when it moves a key to another site.
				activity.getServer().getAccountRequests().requestInviteKey(
					activity.getSession().getSessionKey(),
					target,
					policies.get(policySpinner.getSelectedItemPosition()).getFirst(),
					usernameEdit.getText().toString(),
					commentsEdit.getText().toString(),
					"");
			}
		});
		ArrayAdapter<String> policyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_sub);
		policyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Rows are added in list order, so spinner position i maps to policies.get(i), both when
		// sending and when showing the description.
		for (Triple<String, String, String> policy : policies)
		{
			policyAdapter.add(policy.getSecond());
		}
		policySpinner.setAdapter(policyAdapter);
		policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
			{
				policyDescription.setText(policies.get(pos).getThird());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		return builder.create();
	}
}
