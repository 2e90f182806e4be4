/*
 * Shows a session's system info results in two panes: a category list driven by a
 * GroupedListAdapter, and an OutputWebView that renders the chosen table. Setup follows the
 * fragment lifecycle. onCreate gets the session and any saved selection indices, onCreateView
 * builds the adapter and the detail view, onStateReady binds the event listeners, and onResume
 * re-selects the saved child. What is visible is set in one place, refreshViews, from the host
 * model's capSysInfo flag and the result-set state (running, pending, refused). A progress dialog
 * tagged "refresh_dialog" is shown or reused when a request goes out, and dismissed when
 * rendering, result completion or a screen flush reports back.
 */
package app.session.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.client.rpc.AccountRequests;
import app.session.model.TableResult;
import app.session.model.ThinSession;
import remote.sessionflags.values.FlagRegistry;
import app.ui.settings.DualPaneFragment;
import app.output.GroupedListAdapter;
import app.output.OutputWebView;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.ProgressDialogFragment;
import com.lantarex.thinrep.android.R;

/*
 System Info output view.  This is a split view, with info categories in an expandable list on the left,
 and the data of the selected category on the right.
 */

public class SystemInfoFragment extends DualPaneFragment {
	
	/**
	 * Set in onCreate from the hosting SessionActivity; every later method reads them, so nothing
	 * here works before onCreate has run.
	 */
	private ThinSession session;
	private FlagRegistry sessionEnvironment;
	private AccountRequests requests;

    /**
     * Created in onCreateView, because the adapter needs categoryList, which exists only once the
     * layout is inflated.
     */
    private GroupedListAdapter systemInfoAdapter;
    private OutputWebView detailView;
	private ExpandableListView categoryList;
	private TextView errorText;
	private View directionsView;
	private MenuItem refreshMenuItem;

	/**
	 * -1 means there is no saved selection to restore; onCreate overwrites both values from the
	 * saved Bundle.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	/**
	 * Recomputes the error text, refresh menu item and directions visibility; with dismissProgress
	 * true it also closes the shared "refresh_dialog", which is how every completion listener in
	 * onStateReady ends the progress display.
	 */
	private void refreshViews(boolean dismissProgress) {
		ProgressDialogFragment dialog =
			(ProgressDialogFragment)getFragmentManager().findFragmentByTag("refresh_dialog");
		// The dialog may already be gone, so a missing fragment is skipped rather than treated as
		// an error.
		if (dismissProgress && dialog != null) {
			dialog.dismiss();
		}


		boolean queried = sessionEnvironment.capSysInfo.getValue();
		// The error text is shown when the flag is false or the result sets were refused; it hides
		// only when both checks pass.
		errorText.setVisibility(queried && !session.getResultSets().isRefused() ? View.GONE : View.VISIBLE);

		// Stays null until onCreateOptionsMenu runs, so a call made earlier skips the menu item.
		if (refreshMenuItem != null) {
			// Hidden while a request is running or pending, so the user cannot start a second one
			// until the first finishes.
			refreshMenuItem.setVisible(
				queried && !session.getResultSets().isRunning() && !session.getResultSets().isPending());
		}

		// The directions are hidden while work is in progress or the flag is false; for example,
		// running=false, pending=false and a true flag leave them visible.
		boolean hideDirections = session.getResultSets().isRunning()
			|| session.getResultSets().isPending()
			|| (!session.getHostModel().capSysInfo.getValue());
		directionsView.setVisibility(hideDirections ? View.GONE : View.VISIBLE);
	}

	/**
	 * Acts only while a request is running: it clears the results, the detail view and the list,
	 * then returns to the list pane; otherwise it does nothing.
	 */
	private void resetSelection() {
		if (session.getResultSets().isRunning()) {
			session.getResultSets().clear();
			detailView.reload();
			systemInfoAdapter.clearItems();
			showListPane();
		}
	}

	/**
	 * Only updates visibility, leaving the progress dialog open, unlike the completion listeners
	 * that pass true.
	 */
	private void scheduleRefresh() {
		refreshViews(false);
	}

	@Override
    public void onPause() {
        super.onPause();
		// Pausing these two notifiers holds back flush and rendered events while the fragment is
		// not visible; onResume turns them back on.
		requests.systemInfoScreenFlush.pause();
        detailView.renderedItems.pause();
    }

	@Override
    public void onResume() {
        super.onResume();

		// The notifiers are resumed before the child is re-selected below, so events the reload
		// causes reach the listeners.
		requests.systemInfoScreenFlush.resume();
        detailView.renderedItems.resume();
		scheduleRefresh();

		// Both indices must be set; a saved group with child -1 reopens nothing. The reload is
		// forced (allowReload true), so the table is fetched again.
		if ((selectedGroup != -1) && (selectedChild != -1)) {
			selectChild((TableResult)systemInfoAdapter.getChild(selectedGroup, selectedChild), true);
		}

    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The adapter's current selection is stored, not the fields, because the fields hold only
		// the value restored at creation.
		outState.putInt("active_selection", systemInfoAdapter.getSelectedGroup());
		outState.putInt("active_child_selection", systemInfoAdapter.getSelectedChild());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is cast to SessionActivity, so hosting this fragment in any other activity
		// throws ClassCastException here.
		session = ((SessionActivity)activity).getSession();
		sessionEnvironment = session.getHostModel();
		requests = activity.getServer().getAccountRequests();


		// On a fresh start the Bundle is null and both indices stay -1.
		if (savedInstanceState != null) {
			selectedGroup = savedInstanceState.getInt("active_selection");
			selectedChild = savedInstanceState.getInt("active_child_selection");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Let the action bar menu know we want to associate a menu with this fragment.
		setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
	    View view = inflater.inflate(R.layout.fragment_session_system_info, container, false);
	    categoryList = (ExpandableListView)view.findViewById(R.id.sys_info_top_category_list);
	    errorText = (TextView)view.findViewById(R.id.sys_info_error_text);
	    directionsView = view.findViewById(R.id.sys_info_directions);
	    // The adapter needs the list, which exists only from here on.
	    systemInfoAdapter = new GroupedListAdapter(activity, createStateHelper(), categoryList, session);
	    // The list starts with the top-level categories already held by the session; later changes
	    // arrive through resultsChanged.
	    systemInfoAdapter.addItems(session.getResultSets().getResultsFor(EmptyConstants.EMPTY_WRAPPED).getItems());
	    // Passes the restored indices, or -1 for both when there is no saved state.
	    systemInfoAdapter.setSelectedPosition(selectedGroup, selectedChild);

	    // Built in code rather than from the layout, and added into the same right-pane container
	    // that getDetailPaneId names.
	    detailView = new OutputWebView(activity, createStateHelper());
		LinearLayout.LayoutParams detailLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		detailView.setLayoutParams(detailLayoutParams);
	    ((ViewGroup)view.findViewById(R.id.sys_info_right_pane)).addView(detailView);

        return view;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle item selection
		int id = menuItem.getItemId();
		if (id == R.id.menu_session_sys_info_start) {
			// start() is called before scheduleRefresh, so refreshViews sees the running state and
			// hides the refresh item and the directions.
			session.getResultSets().start();
			scheduleRefresh();

			ProgressDialogFragment dialog = new ProgressDialogFragment();
			dialog.setMessage(getString(R.string.requesting));
			dialog.show(getFragmentManager(), "refresh_dialog");
            // The request goes once the dialog is on its way, so an answer that comes at once finds it.
            activity.getServer().getAccountRequests().requestSystemInfo(session.getSessionId());

			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Opens a table in the detail pane. When the flag is on and a reload is allowed, or the table
	 * has no data yet, it first asks the server for that table and empties its local data.
	 */
	private void selectChild(TableResult table, boolean allowReload) {
		if (sessionEnvironment.capSysInfo.getValue()) {
            // With allowReload false, a table that already has data is shown as it is, with no
            // request.
            if (allowReload || !table.hasData()) {
                ProgressDialogFragment dialog =
                    (ProgressDialogFragment) getFragmentManager().findFragmentByTag("refresh_dialog");
                // An existing "refresh_dialog" is reused with a new message, so a second request
                // never stacks a second dialog.
                if (dialog != null) {
                    dialog.setMessage(getString(R.string.requesting));
                } else {
                    dialog = new ProgressDialogFragment();
                    dialog.setMessage(getString(R.string.requesting));
                    dialog.show(getFragmentManager(), "refresh_dialog");
                }

                activity.getServer().getAccountRequests().refreshSystemInfo(
                    session.getSessionId(), table.getTableId());
                // Cleared after the request is sent, so the view below starts empty and fills when
                // the answer arrives.
                table.clearData();
            }

		}

        // These steps run whether or not a request was made: reload the web view, expand the
        // table's group in the list, render the table and switch to the detail pane.
        detailView.reload();

		systemInfoAdapter.setExpandedGroup(table);

		detailView.showItem(session, table);
		showDetailPane();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_session_sys_info, menu);

		// Kept so that refreshViews can show or hide this item later.
		refreshMenuItem = menu.findItem(R.id.menu_session_sys_info_start);

		// Visibility is updated only when this fragment's menu is currently shown.
		if (isMenuVisible()) {
			scheduleRefresh();
		}
	}

	/**
	 * Every subscription here is tied to the given lifecycle, so the listeners stop along with it
	 * rather than outliving the fragment.
	 */
	@Override
    protected void onStateReady(Lifecycle lifecycle) {

        // Both click sources, by position and by item, lead to the same forced reload of the
        // tapped table.
        systemInfoAdapter.childClickCallbacks.subscribe(lifecycle, new Listener3<View, Integer, Integer>() {
            @Override
            public void onEvent(View view, Integer groupPosition, Integer childPosition) {
                TableResult table = (TableResult) systemInfoAdapter.getChild(groupPosition, childPosition);
                selectChild(table, true);
            }
        });

        systemInfoAdapter.childClicks.subscribe(lifecycle, new ValueCallback<TableResult>() {
            @Override
            public void onValue(TableResult value) {
                selectChild(value, true);
            }
        });

        // Rendering progress reuses the request dialog: its text changes to the rendering message
        // and its bar takes the progress value.
        detailView.progressByItem.subscribe(lifecycle, new PairCallback<TableResult, Integer>() {
            @Override
            public void onPair(TableResult table, Integer progress) {
                ProgressDialogFragment refreshDialog =
                    (ProgressDialogFragment) getFragmentManager().findFragmentByTag("refresh_dialog");
                if (refreshDialog != null) {
                    refreshDialog.setMessage(getString(R.string.rendering_message));
                    refreshDialog.setProgress(progress);
                }
            }
        });

        // Once a table is rendered, the dialog is closed and visibility is recomputed.
        detailView.renderedItems.subscribe(lifecycle, new ValueCallback<TableResult>() {
            @Override
            public void onValue(TableResult table) {
                refreshViews(true);
            }
        });

        // Rebuilds the whole list from the session each time, without merging; the flag passed to
        // refreshViews is false, so the dialog stays open.
        session.getResultSets().resultsChanged.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                // The list shows the top-level categories as they are now.
                systemInfoAdapter.clearItems();
                systemInfoAdapter.addItems(session.getResultSets().getResultsFor(EmptyConstants.EMPTY_WRAPPED).getItems());
                scheduleRefresh();
            }
        });

        // When results finish, the dialog is closed and visibility is recomputed.
        session.getResultSets().resultsFinished.subscribe(lifecycle, new VoidCallback() {
            @Override
            public void invoke() {
                refreshViews(true);
            }
        });

		// When the flag turns true, an in-progress selection is reset; in every case the
		// visibility is recomputed.
		sessionEnvironment.capSysInfo.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>() {
			@Override
			public void onPair(Boolean oldValue, Boolean newValue) {
				if (newValue) {
					resetSelection();
				}
                scheduleRefresh();
			}
		});
        // The flushed bytes are not read; the event serves only to close the dialog and update
        // visibility.
        requests.systemInfoScreenFlush.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray value) {
                refreshViews(true);
            }
        });
    }

    /**
     * Pane ids handed to DualPaneFragment; the detail id matches the container detailView is added
     * to.
     */
    @Override
	protected int getListPaneId() {
		return R.id.sys_info_left_pane;
	}

	@Override
	protected int getDetailPaneId() {
		return R.id.sys_info_right_pane;
	}

}
