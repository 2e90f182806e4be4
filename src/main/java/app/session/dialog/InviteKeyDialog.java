/*
 * Shows an issued invite key and its URL, and lets the user copy the URL, mail it, or move the key
 * to another public site. onCreateDialog reads the key, the URL, the mail text and the original
 * policy, name and comment from its arguments. It also lists the public site names in a spinner.
 * Picking a site after the first, automatic selection requests the invite key again for that site
 * with the same details and the existing pretty key, then closes the dialog. onResume then takes
 * over the click handling of two buttons.
 */
package app.session.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.session.model.ComputerEntry;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

public class InviteKeyDialog extends DialogFragment
{
	private SessionActivity activity;
	private String prettyKey;
	private String keyUrl;
	private String emailSubject;
	private String emailBody;
	private String policy;
	private String repName;
	private String repComment;
	/**
	 * Starts true so that the first onItemSelected after the spinner is shown is swallowed; each
	 * later pick counts as a real user choice.
	 */
	private boolean ignoreNextSelection = true;

	@Override
	public void onResume()
	{
		super.onResume();
		AlertDialog dialog = (AlertDialog) getDialog();
		Button copyUrl = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A listener set on the Button itself replaces the AlertDialog's own handler, so the
		// dialog stays open after copying. This can only be done once the dialog is shown, hence
		// onResume.
		copyUrl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.external_invite_key_dialog_url), keyUrl));
				Toast.makeText(activity, R.string.session_key_dialog_clipboard_url, Toast.LENGTH_SHORT).show();
			}
		});
		// The NEGATIVE button is rewired to offer the subject and body from the arguments through
		// a chooser; it too leaves the dialog open.
		Button emailUrl = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		emailUrl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
				startActivity(Intent.createChooser(emailIntent, getText(R.string.session_key_dialog_specify_email)));
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		activity = (SessionActivity) getActivity();
		// Every value comes from the arguments, which must be set; a missing key yields null for
		// that field.
		policy = getArguments().getString("policy");
		repName = getArguments().getString("rep_name");
		repComment = getArguments().getString("rep_comment");
		prettyKey = getArguments().getString("pretty_key");
		keyUrl = getArguments().getString("key_url");
		emailSubject = getArguments().getString("email_subject");
		emailBody = getArguments().getString("email_body");

		AlertDialogBuilder builder = new AlertDialogBuilder(activity);
		builder.setTitleRes(R.string.external_invite_key_dialog_title);
		LinearLayout view = (LinearLayout) builder.inflate(R.layout.external_invite_key_dialog);
		builder.setView(view);
		TextView keyLabel = view.findViewById(R.id.external_invite_key_label);
		TextView prettyKeyView = view.findViewById(R.id.external_invite_key);
		TextView urlView = view.findViewById(R.id.external_invite_url);
		TextView captionView = view.findViewById(R.id.external_invite_public_site_label);
		Spinner publicSites = view.findViewById(R.id.external_invite_public_sites);
		prettyKeyView.setText(prettyKey);
		urlView.setText(keyUrl);

		ArrayAdapter<String> computerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_sub);
		computerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Rows follow the public sites' iteration order; the displayed name is later matched back
		// to its entry with getByName.
		for (ComputerEntry computer : activity.getServer().getSessionModel().getPublicSites().getEntries())
		{
			computerAdapter.add(computer.getName());
		}
		publicSites.setAdapter(computerAdapter);
		publicSites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
			{
				// The position is stored before the skip check, so even the first automatic
				// selection records it.
				activity.getInviteLogic().setSelectedIndex(pos);

				// Don't allow reassignment immediately after showing
				if (ignoreNextSelection)
				{
					ignoreNextSelection = false;
					return;
				}
				String text = ((TextView) v).getText().toString();
				ComputerEntry computer = activity.getServer().getSessionModel().getPublicSites().getByName(text);
				// Sends the same policy, name and comment again for the newly chosen site, passing
				// the current pretty key so the existing key is moved.
				activity.getServer().getAccountRequests().requestInviteKey(
					activity.getSession().getSessionKey(),
					computer.getId().toString(),
					policy,
					repName,
					repComment,
					prettyKey);
				dismiss();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Restores the index kept by the invite logic, so reopening shows the previously chosen
		// site; ignoreNextSelection absorbs the first selection callback that follows.
		publicSites.setSelection(activity.getInviteLogic().getSelectedIndex());
		builder.setNeutralButtonRes(R.string.session_key_dialog_copy_url, null);
		builder.setPositiveButtonRes(R.string.session_key_dialog_email_url, null);
		builder.setNegativeButtonRes(R.string.close, null);
		builder.setCanceledOnTouchOutside(false);
		// Both the outside-touch and back-key paths are off, so only the buttons close the dialog.
		setCancelable(false);
		return builder.create();
	}
}
