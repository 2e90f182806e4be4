/*
 * Preference screen whose session-assignment checkbox is enabled or disabled to follow the
 * capAutoAssign BooleanState of the server's environment. The subscription is tied to a Lifecycle
 * helper, which receives this fragment's pause, resume and destroy calls.
 */
package app.ui.settings;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.environment.BooleanState;
import remote.sessionflags.RepEnvironment;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.thinrep.android.R;

public class SessionAssignmentPrefsFragment extends PreferenceFragmentCompat
{
	private Lifecycle lifecycleHelper = new Lifecycle();
	private BooleanState sessionModel;
	private CheckBoxPreference sessionAssignmentPref;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		lifecycleHelper.destroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		lifecycleHelper.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		lifecycleHelper.resume();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		setPreferencesFromResource(R.xml.preferences, rootKey);

		// The activity must be a RepActivity and its server's app a RepEnvironment, or these casts
		// throw ClassCastException.
		RepEnvironment environment = (RepEnvironment) ((RepActivity) getActivity()).getServer().getApp();
		sessionModel = environment.capAutoAssign;
		// The key must name a CheckBoxPreference in R.xml.preferences.
		sessionAssignmentPref = (CheckBoxPreference) findPreference("B_enable_session_assignment");

		// Keep the checkbox in sync with the model while this fragment is alive
		sessionModel.changeNotifier.subscribe(lifecycleHelper, new PairCallback<Boolean, Boolean>()
		{
			@Override
			public void onPair(Boolean oldVal, Boolean newVal)
			{
				// Reads the model's current value instead of newVal, so the checkbox reflects the
				// state at the time of the callback.
				sessionAssignmentPref.setEnabled(sessionModel.getValue());
			}
		});
		// Sets the enabled state once right away rather than waiting for the first change.
		sessionAssignmentPref.setEnabled(sessionModel.getValue());
	}
}
