/*
 * Shows jump groups in a list pane and the items found in a chosen group in a detail pane, and
 * sends item searches to the server. Choosing a group or pressing Enter in either search box calls
 * performSearch. That method clears the items, opens a progress dialog and sends the request with
 * the group's object id. The dialog closes when the search model publishes results or a filter
 * error message. Views are bound in onCreateView and the model and adapters are built in
 * onActivityCreated, so the subscriptions made in onStateReady need both steps to have run
 * already.
 */
package app.ui.main.panes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.session.model.Jump;
import app.session.model.JumpDetails;
import app.session.model.JumpList;
import app.session.model.ListFilter;
import app.session.jump.RefreshListAdapter;
import app.session.jump.JumpItemListAdapter;
import app.ui.settings.DualPaneFragment;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.dialog.ProgressDialogFragment;
import com.lantarex.thinrep.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Collection;

public class JumpItemsFragment extends DualPaneFragment {
	
	/**
	 * Group position to reselect on resume, where -1 means none; it is read from saved state in
	 * onActivityCreated and applied in onResume.
	 */
	private int activeSelection = -1;
	
	private TextInputLayout searchRightLayout;
	private TextInputEditText searchRightEdit;
	private EditText searchLeftEdit;
	/**
	 * Non-null only while a search request is pending; every handler that dismisses it also nulls
	 * it, so a later result or error does not dismiss it twice.
	 */
	private ProgressDialogFragment progressDialog;
	
	private JumpList jumpList;
	private ListFilter viewModel;
	private ListView groupsList;
	private ExpandableListView itemsList;
	private RefreshListAdapter groupsAdapter;
	private JumpItemListAdapter itemsAdapter;
	
	/**
	 * Group the last search ran against; the Enter-key search reuses it, and performSearch swaps
	 * null for the default group.
	 */
	private Jump currentItem;
	/**
	 * A refresher event from the jump start logic opens the password prompt under the tag
	 * active_dialog.
	 */
	@Override protected void onStateReady(final Lifecycle callBackState) {
		((MainActivity)activity).getJumpItemStartLogic().refresher.subscribe(callBackState, new VoidCallback() { @Override public void invoke() {
			new PasswordDialogFragment().show(getFragmentManager(), "active_dialog");
		}});
		// Selecting a group and clicking one behave the same: each searches that group with the
		// text of the visible search box and switches to the detail pane.
		groupsAdapter.selectListeners.subscribe(callBackState, new PairCallback<Integer, Jump>() { @Override public void onPair(Integer position, Jump item) {
			searchWithInput(item);
			showDetailPane();
		}});
		groupsAdapter.clickHandler.subscribe(callBackState, new PairCallback<View, Jump>() { @Override public void onPair(View view, Jump item) {
			searchWithInput(item);
			showDetailPane();
		}});

        // A pinned item event starts a jump for its details through the activity's jump start
        // logic.
        itemsAdapter.pinnedClients.subscribe(callBackState, new ValueCallback<JumpDetails>() {
            @Override public void onValue(JumpDetails details) {
                ((MainActivity)activity).getJumpItemStartLogic().beginJump(details);
            }
        });

		// Name and description filter messages both show as the right search box's error and close
		// any pending progress dialog.
		viewModel.nameFilters.subscribe(callBackState, new ValueCallback<String>() { @Override public void onValue(String message) {
			searchRightLayout.setError(message);
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}});
		viewModel.descriptionFilters.subscribe(callBackState, new ValueCallback<String>() { @Override public void onValue(String message) {
			searchRightLayout.setError(message);
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}});
		// Trigger events clear and hide that error, so a new search does not show a stale message.
		viewModel.nameTrigger.subscribe(callBackState, new VoidCallback() { @Override public void invoke() {
			searchRightLayout.setError(null);
			searchRightLayout.setErrorEnabled(false);
		}});
		viewModel.descriptionTrigger.subscribe(callBackState, new VoidCallback() { @Override public void invoke() {
			searchRightLayout.setError(null);
			searchRightLayout.setErrorEnabled(false);
		}});
		// Arriving results only close the progress dialog here.
		viewModel.searchResults.subscribe(callBackState, new ValueCallback<Collection<JumpDetails>>() { @Override public void onValue(Collection<JumpDetails> results) {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}});
	}
	@Override protected int getListPaneId() {return R.id.jump_items_left_pane;}
	@Override protected int getDetailPaneId() {return R.id.jump_items_right_pane;}
	@Override public void onResume() {
		super.onResume();
		// Restores the group chosen before recreation; it is skipped when no position was saved.
		if(activeSelection != -1) {
			groupsAdapter.selectItem(activeSelection);
		}
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		searchLeftEdit.setOnEditorActionListener(new SearchActionListener(searchLeftEdit));
		searchRightEdit.setOnEditorActionListener(new SearchActionListener(searchRightEdit));

		jumpList = activity.getServer().getSessionModel().getGroups();
		viewModel = activity.getServer().getSessionModel().getJumpSearch();
		// Makes sure an "all items" default group exists, because performSearch falls back to it
		// when no group is chosen; an existing one is not added again.
		if(jumpList.getDefaultJump() == null) {
			jumpList.insertJump(getString(R.string.all_items));
		}
		
		// Both adapters are bound to the same lifecycle object from createStateHelper.
		Lifecycle callbackState = createStateHelper();
		groupsAdapter = new RefreshListAdapter(activity, callbackState, groupsList, jumpList);
		itemsAdapter = new JumpItemListAdapter((RepActivity)activity, callbackState, itemsList, viewModel, ((MainActivity)activity).getJumpItemStartLogic());
        // Only the saved position is read here; onResume applies it once the adapters exist.
        if (savedInstanceState != null) {
            this.activeSelection = savedInstanceState.getInt("active_selection", -1);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's live selection rather than activeSelection, so a selection made
        // after a restore is the one kept.
        outState.putInt("active_selection", groupsAdapter.getSelectedPosition());
    }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragment = inflater.inflate(R.layout.fragment_main_jump_items, container, false);
		
		groupsList = (ListView)fragment.findViewById(R.id.jump_groups_list);
		itemsList = (ExpandableListView)fragment.findViewById(R.id.jump_items_list);
		searchLeftEdit = (EditText)fragment.findViewById(R.id.jump_items_search_left_edit);
		searchRightLayout = (TextInputLayout)fragment.findViewById(R.id.jump_items_search_right_edit_layout);
		searchRightEdit = (TextInputEditText)fragment.findViewById(R.id.jump_items_search_right_edit_text);
		
		// In dual-pane layouts the right search box is hidden and the left one serves both panes.
		searchRightLayout.setVisibility(isDualPane() ? View.GONE : View.VISIBLE);
		return fragment;
	}
	
	/**
	 * Attached to both search boxes; it reads the box it was built with and copies that text into
	 * the other.
	 */
	private class SearchActionListener implements TextView.OnEditorActionListener {
		
		private EditText editText;
		
		SearchActionListener(EditText editText) {
			this.editText = editText;
		}
		
		@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Editor actions from IME action buttons can arrive with no key event; returning false
			// leaves them to default handling.
			if(event == null) {
				return false;
			}
			// Only the key-down of Enter searches, so the matching key-up does not send a second
			// request.
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				String searchString = editText.getText().toString();
				performSearch(currentItem, searchString);
				searchLeftEdit.setText(searchString);
				searchRightEdit.setText(searchString);
				showDetailPane();
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Reads the box the user can see: the left one when both panes or the list pane are shown,
	 * otherwise the right one. For example, a single-pane layout showing the detail pane uses
	 * searchRightEdit.
	 */
	private void searchWithInput(Jump jump) {
		performSearch(jump, (isDualPane() || isListPaneShown())
				? searchLeftEdit.getText().toString()
				: searchRightEdit.getText().toString()
		);
	}
	
	/**
	 * Clears the old items and opens the progress dialog before sending, so earlier results are
	 * not shown while the request is pending. The right box's hint then names the group being
	 * searched.
	 */
	private void performSearch(Jump jump, String searchString) {
		if(jump == null) {
			jump = jumpList.getDefaultJump();
		}
		itemsAdapter.clearItems();
		showProgressDialog();
		currentItem = jump;
		searchRightEdit.setHint(getString(R.string.search) + " " + currentItem.getName());
		
		ByteArray id = jump.getObjectId();
		activity.getServer().getAccountRequests().searchJumpItems(id, searchString);
	}
	
	/**
	 * Keeps the dialog in progressDialog so the result and error handlers can close it.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialogFragment().setMessage(getString(R.string.requesting));
		progressDialog.show(getFragmentManager(), "progress_dialog");
	}
	
	/**
	 * Asks for a password when the jump start logic requests one: the OK button retries with the
	 * entered text, and the cancel button reconnects instead.
	 */
	public static class PasswordDialogFragment extends DialogFragment {
		
		private MainActivity activity;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog;
			// Kept so the button handlers can reach the jump start logic after the dialog is
			// built.
			activity = (MainActivity)getActivity();
			AlertDialogBuilder alert = new AlertDialogBuilder(getActivity());
			LinearLayout ll = (LinearLayout) alert.inflate(R.layout.dialog_password_input);
			final EditText etPassword = (EditText) ll.findViewById(R.id.password_edit);
			alert.setMessageRes(R.string.login_jump_item);
			alert.setView(ll);
			
			alert.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String sPW = etPassword.getText().toString();
					activity.getJumpItemStartLogic().retryWithNote(sPW);
				}
			});
			alert.setPositiveButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.getJumpItemStartLogic().reconnect();
				}
			});
			
			dialog = alert.create();
			return dialog;
		}
	}
}
