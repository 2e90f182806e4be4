/*
 * Base for screens with a list pane and a detail pane. onCreate reads the dualPane resource flag,
 * and onActivityCreated looks up both views by ids that subclasses supply, then shows the list
 * pane. In single-pane mode the show methods hide one pane, show the other and fire paneSwitched;
 * in dual-pane mode they change nothing and fire nothing.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.View;

import app.util.events.ChangeNotifier;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.base.RepController;
import com.lantarex.android.ui.base.BaseFragment;
import com.lantarex.thinrep.android.R;

public abstract class DualPaneFragment extends BaseFragment<RepController, RepActivity>
{
	private View listPane;
	private View detailPane;
	private boolean dualPane;
	/**
	 * Listeners are notified after each pane switch, which happens only in single-pane mode.
	 */
	public ChangeNotifier paneSwitched = new ChangeNotifier();

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		listPane = getView().findViewById(getListPaneId());
		detailPane = getView().findViewById(getDetailPaneId());
		// Relies on dualPane having been read in onCreate, which the fragment lifecycle runs
		// first.
		showListPane();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dualPane = getResources().getBoolean(R.bool.dualPane);
	}

	public boolean isDualPane()
	{
		return dualPane;
	}
	public boolean isListPaneShown()
	{
		// isShown is false if the pane or any ancestor is not visible, not just the pane itself.
		return listPane.isShown();
	}
	public boolean isDetailPaneShown()
	{
		return detailPane.isShown();
	}
	// In single-pane mode only one of the two panes is visible at a time
	public void showListPane()
	{
		if(dualPane)
			return;

		detailPane.setVisibility(View.GONE);
		listPane.setVisibility(View.VISIBLE);
		paneSwitched.fire();
	}
	public void showDetailPane()
	{
		if(dualPane)
			return;

		listPane.setVisibility(View.GONE);
		detailPane.setVisibility(View.VISIBLE);
		paneSwitched.fire();
	}

	protected abstract int getListPaneId();
	protected abstract int getDetailPaneId();
}
