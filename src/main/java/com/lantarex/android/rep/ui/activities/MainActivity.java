/*
 * Main screen after login: a drawer activity whose menu switches between the sessions, jump items
 * and team chat panes, shows session counts, and holds two switches that send the
 * show-on-public-list and auto-assign values to the server. onCreate builds the menu action views,
 * attaches a headless JumpFragment, calls refreshMenu and replays its start intent through
 * onNewIntent. bindLifecycle subscribes to environment values and session model signals, so most
 * changes rerun refreshMenu and a change to all sessions reruns updateSessionCount. refreshMenu
 * reads the menu fields set in onCreate without null checks for most of them, so it depends on
 * onCreate having run first.
 */
package com.lantarex.android.rep.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.thin.message.EnvKey;
import app.thin.message.JumpStatField;
import remote.sessionflags.RepEnvironment;
import app.session.model.QueueEntry;
import app.session.model.QueueList;
import app.session.model.SessionModel;
import app.session.model.ThinSession;
import app.dialogs.AboutDialogFragment;
import app.dialogs.ActiveSessionsDialogFragment;
import app.dialogs.JumpItemsDialogFragment;
import app.dialogs.SessionKeyDialogFragment;
import app.session.jump.JumpFragment;
import app.ui.main.panes.JumpItemsFragment;
import app.ui.main.panes.SessionsFragment;
import app.ui.main.panes.TeamChatFragment;
import app.util.ByteArray;
import app.util.PrefUtils;
import app.util.PropertyMap;
import app.util.StringCodec;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;
import com.lantarex.android.rep.base.DrawerActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collection;
import java.util.Map;

public class MainActivity extends DrawerActivity
{
	/**
	 * Confirmation dialog opened by showLogoutDialog. The positive button casts the host to
	 * MainActivity and disconnects its server, and cancel only dismisses. It is a public static
	 * DialogFragment so the fragment manager can recreate it after a configuration change.
	 */
	public static class LogoutConfirmDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog (Bundle bundle)
		{
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.setTitleRes(R.string.logout);
			builder.setMessageRes(R.string.confirm_logout);
			builder.setPositiveButtonRes(R.string.logout, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					((MainActivity)getActivity()).getServer().disconnect();
				}
			});
			builder.setNegativeButtonRes(R.string.cancel, null);

			return builder.create();
		}
	}

	private void showLogoutDialog ()
	{
		DialogFragment fragment = new LogoutConfirmDialog();
		// Every dialog here shares the "active_dialog" tag. The key dialog listener in
		// bindLifecycle checks that tag so it does not stack a second dialog on top of this one.
		fragment.show(getSupportFragmentManager(), "active_dialog");
	}

	/**
	 * Headless fragment kept under the tag "jump_item_start_logic" and returned by
	 * getJumpItemStartLogic. onCreate reuses an instance the fragment manager restored before it
	 * creates a new one.
	 */
	private JumpFragment jumpStartLogic;

	/**
	 * Text action view on the sessions menu item that shows the session count. It is left blank
	 * when the count is zero.
	 */
	private TextView sessionCountView;
	/**
	 * Action views on their menu items. Their listeners send the new value to the server and store
	 * it in the environment, and refreshMenu brings them back in line with the environment.
	 */
	private Switch showPublicSwitch;
	private Switch autoAssignSwitch;

	/**
	 * Items cached at the end of onCreate so that refreshMenu can change their visibility and
	 * titles. Only showPublicItem and autoAssignItem are null-checked before use.
	 */
	private MenuItem activeSessionsItem;
	private MenuItem sessionKeyItem;
	private MenuItem showPublicItem;
	private MenuItem autoAssignItem;

	/**
	 * Rebuilds the menu from the current server state. It runs from onCreate, onResume, after most
	 * menu selections and from each change callback in bindLifecycle. It only sets values derived
	 * from that state, so calling it again with unchanged state changes nothing.
	 */
	private void refreshMenu ()
	{
		RepEnvironment e = getServer().getApp();

		setItemVisible(R.id.menu_main_jump_items, e.jumpItems.getValue());
		// Team chat is shown only while getUnassignedSessions finds at least one queue, and that
		// list is built anew on every refresh.
		setItemVisible(R.id.menu_main_team_chat, getUnassignedSessions().size() > 0);

		sessionKeyItem.setVisible(e.sessionKeyGenerate.getValue());

		// Counts getSessionList, which differs from the getSessions count used for the badge. A
		// count of 3 gives the title "3 " plus active_sessions, 1 uses the singular active_session
		// string, and 0 hides the item.
		int activeCount = getServer().getSessionModel().getSessionList().getCount();
		if ( activeCount > 1 )
		{
			activeSessionsItem.setVisible(true);
			activeSessionsItem.setTitle(activeCount + " " + getString(R.string.active_sessions));
		}
		else if ( activeCount > 0 )
		{
			activeSessionsItem.setVisible(true);
			activeSessionsItem.setTitle(activeCount + " " + getString(R.string.active_session));
		}
		else
		{
			activeSessionsItem.setVisible(false);
		}

		if ( showPublicItem != null )
		{
			showPublicItem.setVisible(e.capShowOnPublicList.getValue());
			boolean showOnPublic = e.showOnPublicList.getValue();
			// The switch is compared first, so setChecked is only reached on a mismatch. When it
			// is reached, the switch's listener fires and writes the value to the dispatcher and
			// the environment again.
			if ( showPublicSwitch.isChecked() != showOnPublic )
			{
				showPublicSwitch.setChecked(showOnPublic);
			}
		}

		if ( autoAssignItem != null )
		{
			autoAssignItem.setVisible(e.capAutoAssign.getValue());
			boolean autoAssign = e.autoAssign.getValue();
			if ( autoAssignSwitch.isChecked() != autoAssign )
			{
				autoAssignSwitch.setChecked(autoAssign);
			}
		}

		updateSessionCount();
	}

	/**
	 * Shows the count from getSessions both as the sessions item text and as the drawer badge. A
	 * count of zero clears the text but still passes 0 to setBadgeCount.
	 */
	private void updateSessionCount ()
	{
		int count = getServer().getSessionModel().getSessions().getCount();

		if ( count > 0 )
		{
			sessionCountView.setText(String.valueOf(count));
		}
		else
		{
			sessionCountView.setText("");
		}

		setBadgeCount(count);
	}

	/**
	 * Reopens the pane whose menu title switchFragment last stored under PREF_LAST_TAB. An empty
	 * stored value falls back to the base class selection.
	 */
	@Override
	protected void selectCheckedItem ()
	{
		String lastTab = PrefUtils.getString("com.lantarex.thinrep.android.PREF_LAST_TAB");

		if ( !PrefUtils.getString("com.lantarex.thinrep.android.PREF_LAST_TAB").isEmpty() )
		{
			selectItemByTitle(lastTab);
		}
		else
		{
			super.selectCheckedItem();
		}
	}

	public JumpFragment getJumpItemStartLogic ()
	{
		return jumpStartLogic;
	}

	/**
	 * Keeps the queue entries whose pending value in the environment is missing or "0", and any
	 * other value excludes the entry. It returns a new list on each call, which is empty when
	 * there are no queues.
	 */
	public QueueList getUnassignedSessions ()
	{
		Collection<QueueEntry> sessions = getServer().getSessionModel().getQueues().getAll();
		QueueList queues = new QueueList();

		for ( QueueEntry queue : sessions )
		{
			String status = getServer().getApp().getPendingValue(queue.getSessionId());
			if ( status == null || status.equals("0") )
			{
				queues.addQueue(queue);
			}
		}

		return queues;
	}

	/**
	 * Maps the three pane menu ids to new fragment instances, and any other id gives null.
	 */
	@Override
	protected Fragment createFragment (int menuId)
	{
		switch (menuId)
		{
			case R.id.menu_main_sessions:
				return new SessionsFragment();
			case R.id.menu_main_jump_items:
				return new JumpItemsFragment();
			case R.id.menu_main_team_chat:
				return new TeamChatFragment();
			default:
				return null;
		}
	}

	/**
	 * After the base switch, this saves the selected item's title so that selectCheckedItem can
	 * reopen the same pane later. The id must exist in the menu, because menuItem is used without
	 * a null check.
	 */
	@Override
	protected void switchFragment (int menuId)
	{
		super.switchFragment(menuId);

		MenuItem menuItem = menu.findItem(menuId);
		PrefUtils.putString("com.lantarex.thinrep.android.PREF_LAST_TAB", menuItem.getTitle().toString());
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Preloads the sound that the queueEntered callback in bindLifecycle plays.
		soundController.load(R.raw.new_sdcust);

		getServer().getAccountRequests().starter.resume();

		// Shared by all three action views: each wraps its width and fills the bar height.
		final ViewGroup.LayoutParams barLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		MenuItem sessionsItem;

		setItemVisible(R.id.menu_main_sessions, true);
		sessionsItem = menu.findItem(R.id.menu_main_sessions);
		sessionCountView = new TextView(this);
		sessionCountView.setGravity(Gravity.CENTER_VERTICAL);
		sessionCountView.setLayoutParams(barLayoutParams);
		sessionsItem.setActionView(sessionCountView);

		setItemVisible(R.id.menu_main_jump_items, true);
		setItemVisible(R.id.menu_main_team_chat, true);
		setItemVisible(R.id.menu_main_settings, true);

		// Local lookup. The same item is stored in the showPublicItem field further down.
		MenuItem showPublicItem = menu.findItem(R.id.menu_main_show_public);
		showPublicSwitch = new Switch(this);
		showPublicSwitch.setGravity(Gravity.CENTER_VERTICAL);
		showPublicSwitch.setLayoutParams(barLayoutParams);
		// Sends "1" or "0" for ENV_REP_SHOWONPUBLICLIST through the dispatcher and stores the
		// boolean in the environment. bindLifecycle subscribes refreshMenu to that value's
		// changeNotifier.
		showPublicSwitch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
					{
						getServer().getDispatcher().setValue(EnvKey.ENV_REP_SHOWONPUBLICLIST, isChecked ? "1" : "0", true);
						getServer().getApp().showOnPublicList.setValue(isChecked);
					}
				}
		);
		// The listener is attached before this call, and a new Switch starts unchecked. So when
		// the stored value is true, this first setChecked also fires the listener and sends "1".
		showPublicSwitch.setChecked(getServer().getApp().showOnPublicList.getValue());
		showPublicItem.setActionView(showPublicSwitch);

		MenuItem autoAssignItem = menu.findItem(R.id.menu_main_auto_assign);
		autoAssignSwitch = new Switch(this);
		autoAssignSwitch.setGravity(Gravity.CENTER_VERTICAL);
		autoAssignSwitch.setLayoutParams(barLayoutParams);
		autoAssignSwitch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
					{
						getServer().getDispatcher().setValue(EnvKey.ENV_REP_AUTOASSIGN, isChecked ? "1" : "0", true);
						getServer().getApp().autoAssign.setValue(isChecked);
					}
				}
		);
		// As with the public-list switch, a stored true fires the listener during this initial
		// setChecked.
		autoAssignSwitch.setChecked(getServer().getApp().autoAssign.getValue());
		autoAssignItem.setActionView(autoAssignSwitch);

		this.activeSessionsItem = menu.findItem(R.id.menu_main_active_sessions);
		this.sessionKeyItem = menu.findItem(R.id.menu_main_session_key);
		this.showPublicItem = menu.findItem(R.id.menu_main_show_public);
		this.autoAssignItem = menu.findItem(R.id.menu_main_auto_assign);

		final String fragTag = "jump_item_start_logic";
		// Reusing the restored fragment keeps a recreated activity from adding a second copy under
		// the same tag.
		jumpStartLogic = (JumpFragment)getSupportFragmentManager().findFragmentByTag(fragTag);

		if ( jumpStartLogic == null )
		{
			jumpStartLogic = new JumpFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(jumpStartLogic, fragTag);
			ft.commit();
		}

		// All the cached menu items and action views are set by this point, and refreshMenu needs
		// them.
		refreshMenu();
		// A notification that starts this activity (a cold start) brings its action here, not to onNewIntent.
		onNewIntent(getIntent());
	}

	/**
	 * Runs the server action for each notification action. Each branch clears the action first,
	 * and the prompt branch also removes its extras, so a later pass over the same Intent object
	 * does nothing.
	 */
	@Override
	protected void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);

		if ( "com.lantarex.thinrep.android.ACTION_ASSIGNMENT_ALERT_RESPONSE".equals(intent.getAction()) )
		{
			intent.setAction("");
			getServer().onAssignmentActivity(this);
		}
		else if ( "com.lantarex.thinrep.android.ACTION_SESSION_ASSIGNMENT_ALERT_ACCEPT".equals(intent.getAction()) )
		{
			intent.setAction("");
			getServer().acceptSessionAssignment();
		}
		else if ( "com.lantarex.thinrep.android.ACTION_ASSIGNMENT_ALERT_REJECT".equals(intent.getAction()) )
		{
			intent.setAction("");
			getServer().rejectSessionAssignment();
		}
		else if ( "com.lantarex.thinrep.android.ACTION_PROMPT_ALERT_ACCEPT".equals(intent.getAction()) )
		{
			// The extras are read before they are removed. getStringExtra and getBundleExtra
			// return null when the sender left an extra out.
			String promptType = intent.getStringExtra("prompt_type");
			Bundle promptBundle = intent.getBundleExtra("prompt_info");
			intent.removeExtra("prompt_type");
			intent.removeExtra("prompt_info");
			intent.setAction("");
			getServer().showPromptByName(this, promptType, promptBundle);
		}
	}

	@Override
	public void onResume ()
	{
		super.onResume();

		// ScriptHandlerActivity stores a loaded script here, and an empty string means nothing is
		// pending. The value is cleared before the script runs, so a later resume does not run it
		// again.
		String scriptData = PrefUtils.getString("script_contents");
		if ( scriptData.length() > 0 )
		{
			PrefUtils.putString("script_contents", null);
			getServer().getAccountRequests().runScript(scriptData);
		}

		refreshMenu();
	}

	@Override
	protected void onRootBackPressed ()
	{
		// Pressing Back on the root pane offers to log out instead of leaving the screen.
		showLogoutDialog();
	}

	/**
	 * Registers every subscription against the given lifecycle. Environment flags, session list
	 * changes and queue changes rerun refreshMenu, while the sessions-wide change reruns only
	 * updateSessionCount.
	 */
	@Override
	public void bindLifecycle (Lifecycle lifecycle)
	{
		RepEnvironment e = getServer().getApp();
		SessionModel sessionModel = getServer().getSessionModel();

		getServer().getAccountRequests().jumpItemsSignal.subscribe(lifecycle, new Listener3<Map<ByteArray, Map<JumpStatField, String>>, String, String>()
		{
			@Override
			public void onEvent (Map<ByteArray, Map<JumpStatField, String>> v1, String v2, String v3)
			{
				// Only results tagged "brcs" open the dialog. Each item's field map is encoded
				// into a string keyed by its ByteArray text, and the whole map is encoded again
				// into the "items" argument.
				if ( v3 != null && v3.equals("brcs") )
				{
					PropertyMap encoded = new PropertyMap();

					for ( Map.Entry<ByteArray, Map<JumpStatField, String>> e : v1.entrySet() )
					{
						PropertyMap props = new PropertyMap(e.getValue());
						encoded.put(e.getKey().toString(), StringCodec.encodeMap(props));
					}

					Bundle bundle = new Bundle();
					bundle.putString("items", StringCodec.encodeMap(encoded));

					JumpItemsDialogFragment dlg = new JumpItemsDialogFragment();
					dlg.setArguments(bundle);
					dlg.show(getSupportFragmentManager(), "active_dialog");
				}
			}
		});

		getServer().getAccountRequests().keyDialogSignal.subscribe(lifecycle, new Listener4<String, String, String, Integer>()
		{
			@Override
			public void onEvent (String v1, String v2, String v3, Integer v4)
			{
				// A repeated signal is dropped while any "active_dialog" fragment exists. v4 must
				// not be null, because putInt unboxes it.
				if ( getSupportFragmentManager().findFragmentByTag("active_dialog") == null )
				{
					Bundle args = new Bundle();
					args.putString("ugly_key", v1);
					args.putString("pretty_key", v2);
					args.putString("url", v3);
					args.putInt("ttl", v4);

					SessionKeyDialogFragment dlg = new SessionKeyDialogFragment();
					dlg.setArguments(args);
					dlg.show(getSupportFragmentManager(), "active_dialog");
				}
			}
		});

		// Plays the sound for every entered queue but shows the snackbar only when the queue entry
		// exists. A private entry passes the session so the snackbar offers an accept action, and
		// any other entry passes null for a plain notice.
		PairCallback<ThinSession, ByteArray> sessionAddCallback = new PairCallback<ThinSession, ByteArray>()
		{
			@Override
			public void onPair (final ThinSession v1, ByteArray v2)
			{
				soundController.play(R.raw.new_sdcust);
				QueueEntry q = getServer().getSessionModel().getQueues().getEntry(v2);

				if ( q != null )
				{
					// Only offer the accept action when the queue entry is private
					if ( q.isPrivate() )
					{
						showNewSessionSnackbar(v2, v1);
					}
					else
					{
						showNewSessionSnackbar(v2, null);
					}
				}
			}
		};
		sessionModel.getSessions().queueEntered.subscribe(lifecycle, sessionAddCallback);

		// Three adapters with different signatures that all just call refreshMenu, so signals of
		// each shape can share the same handler.
		PairCallback<Boolean, Boolean> refreshMenuCallback = new PairCallback<Boolean, Boolean>()
		{
			@Override
			public void onPair (Boolean v1, Boolean v2)
			{
				refreshMenu();
			}
		};

		ValueCallback<ThinSession> refreshMenuSingleCallback = new ValueCallback<ThinSession>()
		{
			@Override
			public void onValue (ThinSession v1)
			{
				refreshMenu();
			}
		};

		PairCallback<ByteArray, Integer> refreshMenuPairCallback = new PairCallback<ByteArray, Integer>()
		{
			@Override
			public void onPair (ByteArray key, Integer value)
			{
				refreshMenu();
			}
		};

		e.jumpItems.changeNotifier.subscribe(lifecycle, refreshMenuCallback);
		e.sessionKeyGenerate.changeNotifier.subscribe(lifecycle, refreshMenuCallback);
		e.capShowOnPublicList.changeNotifier.subscribe(lifecycle, refreshMenuCallback);
		e.showOnPublicList.changeNotifier.subscribe(lifecycle, refreshMenuCallback);
		e.capAutoAssign.changeNotifier.subscribe(lifecycle, refreshMenuCallback);
		e.autoAssign.changeNotifier.subscribe(lifecycle, refreshMenuCallback);
		sessionModel.getSessionList().changed.subscribe(lifecycle, new VoidCallback()
		{
			@Override
			public void invoke ()
			{
				refreshMenu();
			}
		});

		// Item changes in either the session list or the sessions collection rerun refreshMenu,
		// which also ends by updating the count.
		sessionModel.getSessionList().itemChanged.subscribe(lifecycle, refreshMenuPairCallback);
		sessionModel.getSessions().itemChanged.subscribe(lifecycle, refreshMenuPairCallback);

		sessionModel.getQueues().changed.subscribe(lifecycle, new VoidCallback()
		{
			@Override
			public void invoke ()
			{
				refreshMenu();
			}
		});

		sessionModel.getSessions().changed.subscribe(lifecycle, new VoidCallback()
		{
			@Override
			public void invoke ()
			{
				updateSessionCount();
			}
		});
	}

	/**
	 * Shows a long snackbar that names the queue, and tapping its body dismisses it. The queue
	 * entry is looked up again and used without a null check, so callers must first confirm that
	 * it exists, as the queueEntered callback does.
	 */
	private void showNewSessionSnackbar (ByteArray sessionId, ThinSession session)
	{
		QueueEntry queue = getServer().getSessionModel().getQueues().getEntry(sessionId);
		String sessionName = queue.getName();

		final Snackbar snack = Snackbar.make(findViewById(R.id.activity_content), "New session in " + sessionName, Snackbar.LENGTH_LONG);
		snack.getView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View view)
			{
				snack.dismiss();
			}
		});

		if ( session != null )
		{
			snack.setAction("accept", new View.OnClickListener()
			{
				@Override
				public void onClick (View view)
				{
					// isStarted is read before acceptSession, so the choice to open
					// SessionActivity uses the state from before accepting. The session id bytes
					// are passed as "session_id".
					boolean showSession = session.isStarted();
					getServer().getAccountRequests().acceptSession(session.getSessionId());
					if ( showSession )
					{
						Bundle bundle = new Bundle();
						bundle.putByteArray("session_id", session.getSessionId().getBytes());
						launchActivity(MainActivity.this, SessionActivity.class, bundle);
					}
					snack.dismiss();
				}
			});
		}

		snack.show();
	}

	/*
		Menu stuff
	 */

	@Override
	protected boolean onMenuItemSelected (MenuItem item)
	{
		// Pane items switch panes and return true, and settings opens a temporary fragment and
		// returns false; neither calls refreshMenu. Every other id, including unknown ones,
		// reaches refreshMenu and returns false.
		final int id = item.getItemId();

		switch (id)
		{
			case R.id.menu_main_jump_items:
			case R.id.menu_main_sessions:
			case R.id.menu_main_team_chat:
				switchFragment(id);
				return true;
			case R.id.menu_main_logout:
				showLogoutDialog();
				break;
			case R.id.menu_main_show_public:
				// Flipping the switch fires its change listener, so selecting the row and tapping
				// the switch send the same update.
				showPublicSwitch.setChecked(!showPublicSwitch.isChecked());
				break;
			case R.id.menu_main_auto_assign:
				autoAssignSwitch.setChecked(!autoAssignSwitch.isChecked());
				break;
			case R.id.menu_main_session_key:
				getRepController().clearChatNotifications();
				(new SessionKeyDialogFragment()).show(getSupportFragmentManager(), "active_dialog");
				break;
			case R.id.menu_main_active_sessions:
				getRepController().clearChatNotifications();
				(new ActiveSessionsDialogFragment()).show(getSupportFragmentManager(), "active_dialog");
				break;
			case R.id.menu_main_settings:
				showTemporaryFragment(id);
				return false;
			case R.id.menu_main_about:
				(new AboutDialogFragment()).show(getSupportFragmentManager(), "active_dialog");
				break;
		}

		refreshMenu();
		return false;
	}

	@Override
	protected int getMenuResource ()
	{
		return R.menu.menu_main;
	}

	@Override
	protected int getLayoutResource ()
	{
		return R.layout.activity_main;
	}
}
