/*
 * Compound view for choosing what happens to the remote computer when the session ends: a lock
 * checkbox, a logout checkbox, or a three-choice spinner. The constructor inflates the layout and
 * fills the spinner. setSessionEnvironment must come before refreshView, since refreshView reads
 * environment; it attaches the listeners and then calls refreshView. User changes are published on
 * selectedOption as 0 for nothing, 1 for lock and 2 for logout. refreshView shows only the control
 * that capLock allows, set to match sessionLock.
 */
package com.lantarex.android.rep.ui.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import remote.sessionflags.values.FlagRegistry;
import app.util.events.ValueNotifier;

import com.lantarex.thinrep.android.R;

public class SessionTerminationOptionsView extends LinearLayout{
	
	/**
	 * Becomes true after the first onItemSelected, so the selection the spinner reports when it is
	 * first set up is not published.
	 */
	private boolean spinnerReady = false;
	private CheckBox lockCheckBox;
	private CheckBox logoutCheckBox;
	private Spinner terminationSpinner;
	private LinearLayout spinnerLayout;
	
	/**
	 * Listeners receive 0, 1 or 2 and, from the spinner, null when a label matches none of the
	 * known strings.
	 */
	public ValueNotifier<Integer> selectedOption = new ValueNotifier<Integer>();

	
	public SessionTerminationOptionsView(Context context) {
		this(context, null);
	}

	public SessionTerminationOptionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SessionTerminationOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View baseview = inflater.inflate(R.layout.session_termination_options_widget, this, true);
		
		
		
		
		lockCheckBox = (CheckBox)baseview.findViewById(R.id.session_termination_lock_checkbox);
		logoutCheckBox = (CheckBox)baseview.findViewById(R.id.session_termination_logout_checkbox);
		terminationSpinner = (Spinner)baseview.findViewById(R.id.session_termination_options_spinner);
		spinnerLayout = (LinearLayout)baseview.findViewById(R.id.session_termination_spinner_layout);
	
		
		String[] items = getResources().getStringArray(R.array.session_termination_spinner_list);
		// The spinner labels come from a string array; the listener later compares them with
		// separate string resources.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, items);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		terminationSpinner.setAdapter(adapter);
		
	}

	private FlagRegistry environment;
	
	public void setSessionEnvironment(FlagRegistry environment) {
		this.environment = environment;
		
		
	
		lockCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A checked box publishes 1 (lock) and an unchecked box publishes 0.
				selectedOption.fire(new Integer((lockCheckBox.isChecked() ? 1 : 0)));
			}
		});

		logoutCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A checked box publishes 2 (logout) and an unchecked box publishes 0.
				selectedOption.fire(new Integer((logoutCheckBox.isChecked() ? 2 : 0)));
			}
		});

		terminationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Setting the default selection option on start up will trigger this event
				if (!spinnerReady) {
					spinnerReady = true;
				} else {
					// The label is matched against the three string resources rather than by
					// position; with no match, sendVal stays null and null is fired.
					String selection = parent.getItemAtPosition(position).toString();		
					Integer sendVal = null;
					
					if (selection.equals(getResources().getText(R.string.session_termination_spinner_do_nothing))) {
						sendVal = new Integer(0);
					} else if (selection.equals(getResources().getText(R.string.session_termination_spinner_lock_computer))) {
						sendVal = new Integer(1);
					} else if (selection.equals(getResources().getText(R.string.session_termination_spinner_logout_user))) {
						sendVal = new Integer(2);
					}
					
					selectedOption.fire(sendVal);		
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
			
		refreshView();
	}
	
	public void refreshView()
	{
		// lockLevel is the current choice: non-zero means checked for the checkboxes, and for the
		// spinner it is used directly as the position, so 2 selects the third entry.
		int lockLevel = environment.sessionLock.getValue().intValue();
		int capLock = environment.capLock.getValue().intValue();

		// Every control is hidden first, so at most one becomes visible below.
		lockCheckBox.setVisibility(View.GONE);
		logoutCheckBox.setVisibility(View.GONE);
		spinnerLayout.setVisibility(View.GONE);

		// capLock 0 hides the whole view, and a value above 3 leaves it visible with no control
		// shown.
		setVisibility((capLock != 0) ? View.VISIBLE : View.GONE);

		switch (capLock) {
			case 0:
				// nothing to show, the view is hidden
				break;
			case 1:
				lockCheckBox.setVisibility(View.VISIBLE);
				if (lockCheckBox.isChecked() != (lockLevel != 0)) {
					lockCheckBox.setChecked((lockLevel != 0));
				}
				break;
			case 2:
				logoutCheckBox.setVisibility(View.VISIBLE);
				if (logoutCheckBox.isChecked() != (lockLevel != 0)) {
					logoutCheckBox.setChecked((lockLevel != 0));
				}
				break;
			case 3:
				spinnerLayout.setVisibility(View.VISIBLE);
				// The selection changes only when it differs, because a spinner change reaches
				// onItemSelected, which fires selectedOption once spinnerReady is set.
				if (terminationSpinner.getSelectedItemPosition() != lockLevel) {
					terminationSpinner.setSelection(lockLevel);
				}
				break;
		}
	}
	
	

}
