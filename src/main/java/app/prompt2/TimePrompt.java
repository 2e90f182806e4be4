/*
 * Shows a time picker seeded from a default epoch time and enables OK only while the picked time
 * lies in a window around that default. Only hour and minute change, so the date and seconds of
 * the default are kept. On confirm it reads the picker again and sends the time in epoch seconds.
 */
package app.prompt2;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.util.Calendar;

public class TimePrompt extends BasePromptFragment {

	private TimePicker picker;

	private Calendar calendar;

	private int maxTime;

	private int minTime;

	@Override
	protected LinearLayout buildBody(AlertDialogBuilder dialog, Bundle savedState) {
		LinearLayout body = (LinearLayout) dialog.inflate(R.layout.prompt_time);
		picker = (TimePicker) body.findViewById(R.id.prompt_time_picker);

		// max and min are offsets in seconds from the default: a default of 1000 with max 600 and
		// min 300 allows 700 to 1600.
		int defaultTime = getArguments().getInt("default");
		maxTime = defaultTime + getArguments().getInt("max");
		minTime = defaultTime - getArguments().getInt("min");
		
		calendar = Calendar.getInstance();
		// The 1000l literal keeps the product a long so epoch seconds times 1000 does not overflow
		// int.
		calendar.setTimeInMillis(defaultTime * 1000l);
		
		picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker v, int hour, int minute) {
				// The day never changes: with a default of 23:50, picking 00:10 gives 00:10 on the
				// same day, 23 h 40 min earlier, which may then fall below minTime.
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				int time = (int) (calendar.getTimeInMillis() / 1000);
				if (time < minTime || time > maxTime) { 
					disableOk();
				} else {
					enableOk();
				}
			}
		});
		
		return body;
	}

	@Override
	protected void onConfirm(Boolean canceled) {
		// Reads the picker directly instead of relying on the listener having run.
		calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
		calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
		int time = (int) (calendar.getTimeInMillis() / 1000);
		responder.respondTime(getArguments().getString("context"), time, canceled);
	}

	@Override
	protected boolean hasOkCancel() {
		return true;
	}

}
