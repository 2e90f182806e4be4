/*
 * Builds a dialog body where the user picks a start date and time plus a length given as a count
 * and a unit, and sends both as seconds on confirm. The two nested picker fragments hold no state
 * of their own: each finds the prompt under the tag "active_dialog", reads its startCalendar and
 * writes the choice back through applyDate or applyTime. startCalendar, duration and scale are
 * shared by the pickers, the text watcher and the spinner listener, and each change re-runs
 * inBounds to enable or disable OK. buildBody must run before either picker opens, since both read
 * fields it sets.
 */
package app.prompt2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.util.SimpleTextWatcher;

import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.text.DateFormat;
import java.util.Calendar;

public class DurationPrompt extends BasePromptFragment {
		
	/**
	 * Opens a time picker seeded from the prompt's start and passes the picked hour and minute
	 * back; it needs the prompt registered under the tag "active_dialog" both when created and
	 * when the time is set.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DurationPrompt prompt = (DurationPrompt)getActivity().getSupportFragmentManager().findFragmentByTag("active_dialog");
			final Calendar c = prompt.startCalendar;
			
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);

	        // The false argument asks for a 12-hour clock rather than a 24-hour one.
	        return new TimePickerDialog(this.getActivity(), this, hour, minute, false);
		}

		@Override
		public void onTimeSet (TimePicker view, int hour, int minute) {
			DurationPrompt prompt = (DurationPrompt)getActivity().getSupportFragmentManager().findFragmentByTag("active_dialog");
			prompt.applyTime(hour, minute);
		}
	}
	
	/**
	 * Same pattern as TimePickerFragment, for the date part of the start.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DurationPrompt prompt = (DurationPrompt)getActivity().getSupportFragmentManager().findFragmentByTag("active_dialog");
			final Calendar c = prompt.startCalendar;
	        int year = c.get(Calendar.YEAR);
	        // Calendar months start at 0, as the DatePickerDialog months do, so the value passes
	        // through unchanged both ways.
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        
	        return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			DurationPrompt prompt = (DurationPrompt)getActivity().getSupportFragmentManager().findFragmentByTag("active_dialog");
			prompt.applyDate(year, month, day);
		}
	}
	
	/**
	 * Seconds per unit, indexed by spinner position: 60, 3600, 86400 and 604800. The string array
	 * R.array.prompt_timescale_spinner must list its units in this order.
	 */
	private static final int[] timescales = new int[] { 60, 60*60, 60*60*24, 60*60*24*7 };
	
	private DateFormat dateFormat;
	private DateFormat timeFormat;

	private Button startDateButton;
	private Button startTimeButton;
	private EditText durationInput;
	private Spinner scaleSpinner;
	
	/**
	 * Count of units typed in durationInput; the length in seconds is duration * scale.
	 */
	private int duration;
	private int scale;
	/**
	 * startTime is the default start in epoch seconds; endTime is a default length in seconds,
	 * compared against duration * scale.
	 */
	private int startTime;
	private int endTime;
	
	/**
	 * Bounds from the arguments; a missing key reads as 0. See inBounds for when each maximum
	 * applies.
	 */
	private int maxStart;
	private int minStart;
	private int maxEnd;
	private int minEnd;
	
	/**
	 * The start being edited; the picker fragments read it and applyDate and applyTime change it.
	 */
	private Calendar startCalendar;

	@Override
	protected LinearLayout buildBody(AlertDialogBuilder dialog, Bundle savedState) {
		LinearLayout body = (LinearLayout) dialog.inflate(R.layout.prompt_duration);
		
		startDateButton = (Button)body.findViewById(R.id.prompt_duration_start_date_picker);
		startTimeButton = (Button)body.findViewById(R.id.prompt_duration_start_time_picker);
		durationInput = (EditText)body.findViewById(R.id.prompt_duration_end_input);
		scaleSpinner = (Spinner)body.findViewById(R.id.prompt_duration_end_picker);
		
		// A default of 0 means now, in whole seconds.
		startTime = getArguments().getInt("start_default");
		if(startTime == 0)
			startTime = (int)(System.currentTimeMillis() / 1000);
		
		maxStart = getArguments().getInt("start_max");
		minStart = getArguments().getInt("start_min");
		
		startCalendar = Calendar.getInstance();
		if(savedState != null) {
			// Restore from saved settings.
			startCalendar.setTimeInMillis(savedState.getLong("start_cal"));
			endTime = getArguments().getInt("end_default");
			// The bundle stores the spinner position, not seconds, so it goes through timescales.
			scale = timescales[savedState.getInt("timescale")];
		} else {
			// The 1000l literal makes this a long product; in int arithmetic current epoch seconds
			// times 1000 would overflow.
			startCalendar.setTimeInMillis(startTime * 1000l);
			endTime = getArguments().getInt("end_default");
			scale = timescales[0];
		}
		
		if(endTime == 0)
			endTime = startTime;
		maxEnd = getArguments().getInt("end_max");
		minEnd = getArguments().getInt("end_min");
		
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		updateDateButton();
		startDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        DialogFragment newFragment = new DatePickerFragment();
		        newFragment.show(getFragmentManager(), "date_picker_dialog");
			}
		});
		
		timeFormat = DateFormat.getTimeInstance(DateFormat.LONG);
		updateTimeButton();
		startTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        DialogFragment newFragment = new TimePickerFragment();
		        newFragment.show(getFragmentManager(), "time_picker_dialog");
			}
		});

		// Integer division drops the remainder: an end of 3700 with a scale of 60 gives 61 units,
		// i.e. 3660 seconds. A restored prompt takes the saved count of units.
		duration = savedState != null ? savedState.getInt("duration") : endTime / scale;
		durationInput.setText(Integer.toString(duration));
		
		durationInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text only disables OK; duration keeps its last parsed value.
				if(s.length() == 0) {
					disableOk();
				} else {
				
					try {
						// Non-numeric text and values past the int range both throw here, and
						// duration keeps its previous value.
						duration = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {
						disableOk();
						return;
					}
					if(!inBounds()) {
						disableOk();
					} else {
						enableOk();
					}
				}
			}
		});
		
		// Create an ArrayAdapter using the string array and a default spinner layout.
		String[] scales = getResources().getStringArray(R.array.prompt_timescale_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 
		        android.R.layout.simple_spinner_item, android.R.id.text1, scales);
		// Specify the layout to use when the list of choices appears.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner.
		scaleSpinner.setAdapter(adapter);
		scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each unit change re-checks bounds with the current count, e.g. 5 at position 1
				// becomes 18000 seconds.
				scale = timescales[position];
				if(!inBounds()) {
					disableOk();
				} else {
					enableOk();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
		return body;
	}

	private void updateDateButton() {
		String text = dateFormat.format(startCalendar.getTime());
		// Two spaces are appended after the formatted text.
		text += "  ";
		startDateButton.setText(text);
	}
	private void updateTimeButton() {
		String text = timeFormat.format(startCalendar.getTime());
		text += "  ";
		startTimeButton.setText(text);
	}

	/**
	 * The month is 0-based, as DatePickerDialog delivers it; time of day stays as it was.
	 */
	private void applyDate(int year, int month, int day) {
		startCalendar.set(Calendar.YEAR, year);
		startCalendar.set(Calendar.MONTH, month);
		startCalendar.set(Calendar.DAY_OF_MONTH, day);
		updateDateButton();
		if(!inBounds()) {
			disableOk();
		} else {
			enableOk();
		}
	}

	/**
	 * Only hour and minute change; date and seconds stay. The same bounds as in applyDate are
	 * checked.
	 */
	private void applyTime(int hour, int minute) {
		startCalendar.set(Calendar.HOUR_OF_DAY, hour);
		startCalendar.set(Calendar.MINUTE, minute);
		updateTimeButton();
		if(!inBounds()) {
			disableOk();
		} else {
			enableOk();
		}
	}

	/**
	 * Whether the start and the length are both within their bounds, so OK stays disabled while
	 * either is not. A maximum not after the default start leaves the start without an upper
	 * bound, a maximum not above the default end the length; a length past the int range is out.
	 */
	private boolean inBounds() {
		// Milliseconds truncated to whole seconds and cast to int, matching the argument values.
		int time = (int) (startCalendar.getTimeInMillis() / 1000);
		// Multiplied as long so overflow can be caught: 40000 weeks is 24192000000 seconds, above
		// Integer.MAX_VALUE, so the result is false.
		long total = (long) duration * scale;
		return !(time < minStart || (maxStart > startTime && time > maxStart))
				&& !(total < minEnd || (maxEnd > endTime && total > maxEnd) || total > Integer.MAX_VALUE);
	}

	@Override
	protected void onConfirm(Boolean canceled) {
		// end is a length in seconds, not a timestamp: 90 with a scale of 60 sends 5400.
		int start = (int) (startCalendar.getTimeInMillis() / 1000);
		int end = duration * scale;
		responder.respondDuration(getArguments().getString("context"), start, end, canceled);
	}

	@Override
	protected boolean hasOkCancel() {
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// The three keys read back by buildBody when savedState is not null.
		savedState.putLong("start_cal", startCalendar.getTimeInMillis());
		savedState.putInt("duration", duration);
		savedState.putInt("timescale", scaleSpinner.getSelectedItemPosition());
	}

}
