package app.ui.settings;

import android.os.Bundle;
import android.view.View;

import app.core.rep.common.util.ChangeNotifier;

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
	 * Listeners are notified only after a single-pane switch, never in dual-pane mode.
	 */
	public ChangeNotifier paneHelper = new ChangeNotifier();

	@Override
	public void b(Bundle savedInstanceState)
	{
		super.b(savedInstanceState);

		listPane = H().findViewById(getListPaneId());
		detailPane = H().findViewById(getDetailPaneId());
		// Hides the detail pane so single-pane layouts start on the list. Does nothing if dualPane
		// is already true.
		showListPane();
	}

	@Override
	public void c(Bundle savedInstanceState)
	{
		super.c(savedInstanceState);
		// Read from resources, so the mode follows the resource qualifiers of the current
		// configuration.
		dualPane = A().getBoolean(R.bool.dualPane);
	}

	public boolean isDualPane()
	{
		return dualPane;
	}
	public boolean isListPaneShown()
	{
		// isShown is also false if any ancestor view is hidden.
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
		paneHelper.notifyListeners();
	}
	public void showDetailPane()
	{
		if(dualPane)
			return;

		listPane.setVisibility(View.GONE);
		detailPane.setVisibility(View.VISIBLE);
		paneHelper.notifyListeners();
	}

	protected abstract int getListPaneId();
	protected abstract int getDetailPaneId();
}
