/*
 * Asks for the settings of a deployment for the session held by the host SessionActivity and sends
 * them to the server. onCreateDialog gets AccountRequests and the session, fills in a default
 * name, subscribes callback to callbackInfoResponse and then requests callback info. onResume
 * fetches the positive button and ties its enabled state to nameEdit. When a reply for this
 * session arrives, the callback builds the profile, queue and expiration adapters, which stay null
 * until then. The neutral button reads all three spinners and calls deployCallback.
 */
package com.lantarex.android.rep.ui.session;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.conference.Conference;
import app.session.model.ThinSession;
import app.client.rpc.AccountRequests;
import app.util.ByteArray;
import app.util.SimpleTextWatcher;
import app.util.events.Lifecycle;
import app.util.events.Listener3;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Collects a name, queue, profile and expiration, then sends them with deployCallback for the
 * current session. The spinners are filled only when callbackInfoResponse reports data for this session.
 */
public class DeployButtonDialog extends DialogFragment {
	/**
	 * Both fields are set in onCreateDialog from the host activity and are used by the listeners
	 * afterwards.
	 */
	private AccountRequests accountRequests;
	private ThinSession session;

	private TextView profileLabel;
	private Spinner profileSpinner;
	/**
	 * profileAdapter and queueAdapter stay null until callback handles a reply for this session;
	 * updateOkButton uses that null as its "no data yet" test.
	 */
	private ItemAdapter profileAdapter;
	
	private Spinner queueSpinner;
	private ItemAdapter queueAdapter;
	
	private Spinner expirationSpinner;
	/**
	 * The expiration options are created only in callback, so the expiration spinner is empty
	 * until the reply arrives.
	 */
	private ExpirationAdapter expirationAdapter;
	
	private EditText nameEdit;
	
	private Button okButton;

	
	/**
	 * Adds the selected option's seconds to the current time and returns epoch seconds as an int;
	 * at T seconds with "1 Week" chosen the result is T + 604800.
	 */
	private int getExpirationTime()
	{
		Calendar cal = Calendar.getInstance();
		ExpirationOption eo = expirationAdapter.getItem(expirationSpinner.getSelectedItemPosition());
		cal.add(Calendar.SECOND, eo.seconds);
		return (int)(cal.getTimeInMillis() / 1000);
	}
	
	private void updateOkButton()
	{
		// The action tracked by okButton is enabled only while the name is non-empty and the
		// spinners have the folder data of this session.
		okButton.setEnabled(nameEdit.length() > 0 && queueAdapter != null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clearing dataSource ends the callbackInfoResponse subscription, so later replies no
		// longer reach this fragment's views.
		dataSource.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// AlertDialog creates its buttons only once it is shown, so the button is looked up here
		// rather than in onCreateDialog.
		okButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		// Each onResume adds another watcher, and every watcher only calls updateOkButton.
		nameEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateOkButton();
			}
		});
		
		// Sets the starting state, because the default name was put in nameEdit before any watcher
		// existed.
		updateOkButton();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The host must be a SessionActivity; the cast throws for any other activity.
		accountRequests = ((SessionActivity)getActivity()).getServer().getAccountRequests();
		session = ((SessionActivity)getActivity()).getSession();
		
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		
		View v = builder.inflate(R.layout.dialog_lantarex_button);
		
		profileLabel = (TextView)v.findViewById(R.id.lantarex_button_profile_text);
		profileSpinner = (Spinner)v.findViewById(R.id.lantarex_button_profile_spinner);
		queueSpinner = (Spinner)v.findViewById(R.id.lantarex_button_queue_spinner);
		expirationSpinner = (Spinner)v.findViewById(R.id.lantarex_button_expiration_spinner);
		nameEdit = (EditText)v.findViewById(R.id.lantarex_button_name_edit);
		
		builder.setTitleRes(R.string.lantarex_button_deploy_button);
		builder.setView(v);
		builder.setPositiveButtonRes(R.string.cancel, null);
		
		// The neutral button starts the deployment, using the current spinner positions to pick
		// the queue and profile ids from the adapters built in callback.
		builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameEdit.getText().toString();
				ByteArray queueId = queueAdapter.getItem(queueSpinner.getSelectedItemPosition()).getObjectId();
				ByteArray profileId = profileAdapter.getItem(profileSpinner.getSelectedItemPosition()).getObjectId();
				
				accountRequests.deployCallback(session.getId(), name, queueId, getExpirationTime(), profileId);
			}
		});
		
		// For session "Support" and computer "PC-12" the default is "Support - PC-12"; with an
		// empty computer name it is just "Support".
		String defaultName;
		String sessionName = session.getNameValue().getSecond();
		String computerName = session.getComputerValue().getSecond();
		
		if(computerName.length() != 0)
			defaultName = sessionName + " - " + computerName;
		else
			defaultName = sessionName;
		
		nameEdit.setText(defaultName);
		
		// The subscription is tied to dataSource, which onDestroy releases.
		accountRequests.callbackInfoResponse.subscribe(dataSource, callback);	
		// The request is sent after subscribing, so the reply cannot arrive before callback is
		// listening.
		accountRequests.requestCallbackInfo(session.getId());
		
		return builder.create();
	}
	
	private Lifecycle dataSource = new Lifecycle();
	private Listener3<ByteArray, Map<String, ByteArray>, Map<String, ByteArray>> callback = new Listener3<ByteArray, Map<String, ByteArray>, Map<String, ByteArray>>()
	{
		@Override
		public void onEvent(ByteArray transferId, Map<String, ByteArray> profiles, Map<String, ByteArray> queues)
		{
			// Replies for other sessions are ignored, since the response stream is shared.
			if(!transferId.equals(session.getId()))
				return;
			
			// In each map the key is the display name and the value is the object id.
			List<Conference> profileItems = toConferences(profiles);
			List<Conference> queueItems = toConferences(queues);
			
			profileAdapter = new ItemAdapter(getActivity(), profileItems);
			queueAdapter = new ItemAdapter(getActivity(), queueItems);
			
			profileSpinner.setAdapter(profileAdapter);
			queueSpinner.setAdapter(queueAdapter);
			
			// Each reply rebuilds the expiration list, which resets the selection to its first
			// entry, "1 Day".
			expirationAdapter = new ExpirationAdapter(getActivity());
			expirationSpinner.setAdapter(expirationAdapter);
			
			// With exactly one profile the choice is hidden, and position 0 is still the profile
			// that is sent.
			if(profileAdapter.getCount() == 1) {
				profileSpinner.setVisibility(View.GONE);
				profileLabel.setVisibility(View.GONE);
			}
			updateOkButton();
		}
		
		// Turns each entry into a Conference of (id, name), skipping entries whose name is empty,
		// in the map's iteration order.
		private List<Conference> toConferences(Map<String, ByteArray> sessions)
		{
			Vector<Conference> conferences = new Vector<Conference>(sessions.size());
			
			for(Map.Entry<String, ByteArray> entry : sessions.entrySet())
			{
				if(entry.getKey().length() == 0)
					continue;
				
				conferences.add(new Conference(entry.getValue(), entry.getKey()));
			}
			
			return conferences;
		}
	};
	
	/**
	 * toString returns text, so ArrayAdapter's default view shows the label.
	 */
	private class ExpirationOption
	{
		public String text;
		public int seconds;
		
		public ExpirationOption(String text, int seconds)
		{
			this.text = text;
			this.seconds = seconds;
		}
		
		@Override
		public String toString()
		{
			return text;
		}
	}
	
	/**
	 * Shows each Conference through its toString in the standard spinner row layouts.
	 */
	private class ItemAdapter extends ArrayAdapter<Conference>
	{
		public ItemAdapter(Context context, List<Conference> objects) {
			super(context, android.R.layout.simple_spinner_item, objects);
			
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}
	
	public class ExpirationAdapter extends ArrayAdapter<ExpirationOption> {
		public ExpirationAdapter(Context context) {
			super(context, android.R.layout.simple_spinner_item);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// A month is counted as 31 days and a year as 365, so "3 Months" is 8035200 seconds
			// and "5 Years" is 157680000, well within int range.
			add(new ExpirationOption("1 Day", 60 * 60 * 24));
			add(new ExpirationOption("1 Week", 60 * 60 * 24 * 7));
			add(new ExpirationOption("1 Month", 60 * 60 * 24 * 31));
			add(new ExpirationOption("3 Months", 60 * 60 * 24 * 31 * 3));
			add(new ExpirationOption("6 Months", 60 * 60 * 24 * 31 * 6));
			add(new ExpirationOption("1 Year", 60 * 60 * 24 * 365));
			add(new ExpirationOption("2 Years", 60 * 60 * 24 * 365 * 2));
			add(new ExpirationOption("5 Years", 60 * 60 * 24 * 365 * 5));
		}
	}
}
