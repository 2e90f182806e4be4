/*
 * Runs a session's screen-sharing screen. It builds the view and the options menu, and it turns
 * menu picks into requests to the server or to the shared ScreenShareController. It also keeps the
 * views and menu in step with the session environment. Nearly every signal and environment change
 * subscribed in onBindSession funnels into updateMenuState, which recomputes the panels, wait
 * text, indicator and menu items from current values rather than from the change itself. The
 * controller is assigned in onActivityCreated, and the menu items exist only after
 * onCreateOptionsMenu, so updateMenuState skips all menu work while menu is null. Four nested
 * dialogs handle reboot confirmation, performance format, display region and privacy confirmation.
 */
package app.session.fragments;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.screenshare.session.ScreenShareController;
import app.session.model.ThinSession;
import app.thin.message.EnvKey;
import app.thin.message.KeySym;
import app.thin.message.ScreenFeatureFlags;
import app.thin.message.ScreenFormat;
import app.util.InputUtils;
import app.util.Logger;
import app.util.PrefUtils;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.ui.activities.FullScreenSharingActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.rep.ui.session.DisplaySelectionView;
import com.lantarex.android.rep.ui.session.SpecialActionsDialogFragment;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.dialog.GesturesDialogFragment;
import com.lantarex.android.ui.keyboard.ExtraKeyboardView;
import com.lantarex.android.ui.screensharing.ScreenSharingPanel;
import com.lantarex.thinrep.android.R;

import java.util.EnumMap;

public class ScreenSharingFragment extends BaseSessionFragment
{
	/**
	 * Parent of the sharing panel and the extra keyboard; setPanelVisibility shows or hides both
	 * through this one layout.
	 */
	private LinearLayout panelAndKeyboardLayout;
	private ScreenSharingPanel sharingPanel;
	private ExtraKeyboardView extraKeyboard;
	private Button ctrlAltDelButton;
	private LinearLayout waitPanel;
	private TextView waitText;
	private RelativeLayout helpPanel;
	private ImageView privacyIndicator;
	private RelativeLayout helperInfoBox;
	private TextView helperInfoText;
	private TextView webUrlText;
	
	/**
	 * Shared controller taken from the server in onActivityCreated; every later read of sharing
	 * state, region or pause goes through this reference.
	 */
	private ScreenShareController manager;
	/**
	 * Null until onCreateOptionsMenu runs; the item fields below are filled at the same moment, so
	 * updateMenuState tests only this field before touching any of them.
	 */
	private Menu menu;

	private MenuItem startItem, achItem, pasteItem, fullscreenItem, keyboardItem,
			displaysItem, performanceItem, rebootItem, specialActionsItem, privacyItem, webBackItem,
			webForwardItem, webStopItem, webRefreshItem;

	/**
	 * Chooses the on or off message from the requested state passed in; it does not read
	 * nstvPrivacyDisplay.
	 */
	private void showPrivacyToast(boolean enabled)
	{
		Toast toast = enabled ? Toast.makeText(activity, getString(R.string.screen_sharing_inform_privacy_display_on), Toast.LENGTH_SHORT) : Toast.makeText(activity, getString(R.string.screen_sharing_inform_privacy_display_off), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The screen stays on only while the sharing panel itself reports VISIBLE and the
	 * B_ss_keep_awake preference is true; either one being false clears the flag again.
	 */
	private void updateKeepAwake()
	{
		sharingPanel.setKeepScreenOn(sharingPanel.getVisibility() == View.VISIBLE && PrefUtils.getBoolean("B_ss_keep_awake"));
	}

	private void pasteFromClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasPrimaryClip()) {
			// only the first clip item is pasted
			String clipboardText = clipboard.getPrimaryClip().getItemAt(0).coerceToText(activity).toString();
			Logger.info(this, "Pasting from clipboard: " + clipboardText.length() + " characters");
			// Each UTF-16 char is offset by the XK_UNICODE key value and sent as its own tap, in
			// text order; 'A' (65) becomes XK_UNICODE plus 65, and a character outside the basic
			// plane goes out as two taps, one per surrogate.
			for (char keyChar : clipboardText.toCharArray()) {
				manager.tapKey(keyChar + KeySym.XK_UNICODE.getValue());
			}
		} else {
			Logger.info(this, "Clipboard is empty.");
		}
	}

    /**
     * Works from current environment values and controller state rather than from whatever change
     * triggered it, so every listener can call it with no arguments and get the same result for
     * the same inputs.
     */
    private void updateMenuState() {
        ScreenShareController.SharingState sharingState = manager.getSharingState();
        boolean sharingAvailable = sessionEnvironment.capScreenSharing.getValue().booleanValue();
        boolean sharingLoading = (sharingState == ScreenShareController.SharingState.SHARING_LOADING);
        boolean askingUser = sharingState == ScreenShareController.SharingState.SHARING_ASKING_USER;
        // Loading counts as started: the stop icon and the sharing-only items already show while
        // loading, though the start item stays disabled.
        boolean sharingStarted = sharingLoading || (sharingState == ScreenShareController.SharingState.SHARING_YES);
        boolean secureDesktop = sessionEnvironment.sessionSecuredDesktop.getValue().booleanValue();
        boolean restrictedMode = sessionEnvironment.nstvViewOnly.getValue().booleanValue();
        boolean privacyActive = sessionEnvironment.nstvPrivacyDisplay.getValue().booleanValue();
        int privacyType = sessionEnvironment.capPrivacy.getValue().intValue();
        // An empty sessionCtrlAltDel string hides the extra keyboard's Ctrl-Alt-Del button; the
        // same string is what a click sends.
        boolean hasCtrlAltDel = !sessionEnvironment.sessionCtrlAltDel.getValue().isEmpty();
        boolean hasPerformanceFormat = sessionEnvironment.nstvDepths.getValue().length > 0;

        ctrlAltDelButton.setVisibility(hasCtrlAltDel ? View.VISIBLE : View.GONE);

        // The help panel shows only when sharing is idle and the capability allows it; while
        // asking the user or loading it stays hidden.
        helpPanel.setVisibility(sharingState == ScreenShareController.SharingState.SHARING_NO && sharingAvailable ? View.VISIBLE : View.GONE);

        // Loading wins over the secure desktop. The panel is GONE while the wait panel
        // shows, and INVISIBLE rather than GONE when idle, so it keeps its layout space.
        if (sharingLoading) {
            waitPanel.setVisibility(View.VISIBLE);
            waitText.setText(R.string.screen_sharing_loading);
            setPanelVisibility(View.GONE);
        } else if (secureDesktop) {
            waitPanel.setVisibility(View.VISIBLE);
            waitText.setText(R.string.screen_sharing_secure_desktop);
            setPanelVisibility(View.GONE);
        } else {
            waitPanel.setVisibility(View.GONE);
            setPanelVisibility(sharingStarted ? View.VISIBLE : View.INVISIBLE);
        }

        // The indicator follows the environment value, not the last request sent by
        // setPrivacyDisplay.
        privacyIndicator.setVisibility(privacyActive ? View.VISIBLE : View.GONE);

        if (menu != null) {
            // Disabled while loading or asking the user, so no second request can be made before
            // the controller settles; it also stays disabled when the session is not started.
            setMenuItemEnabled(startItem, sharingAvailable && ! sharingLoading && ! askingUser && session.isStarted());
            startItem.setIcon(sharingStarted ? R.drawable.ic_stop : R.drawable.ic_play);
            keyboardItem.setVisible(sharingStarted);
            fullscreenItem.setVisible(sharingStarted);
            displaysItem.setVisible(sharingStarted && manager.isRegionChanged());
            performanceItem.setVisible(sharingStarted && hasPerformanceFormat);
            // A capReboot of 0 hides reboot; RebootDialog reads the same value to pick its buttons.
            rebootItem.setVisible(sharingStarted && sessionEnvironment.capReboot.getValue().intValue() != 0);

            // Whether the clipboard holds a primary clip is checked on each update, and that check
            // alone decides if paste is enabled.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            setMenuItemEnabled(pasteItem, clipboard.hasPrimaryClip());
            pasteItem.setVisible(sharingStarted);
            // The title names the action that the next tap performs: stop when privacy display is
            // active, show otherwise.
            privacyItem.setTitle(privacyActive ? R.string.screen_sharing_privacy_display_stop : R.string.screen_sharing_privacy_display_show);
            // capPrivacy 0 hides the item, 1 shows it enabled, and any other value shows it
            // disabled; capCredentialInjection below follows the same pattern, except that only 2
            // enables it.
            privacyItem.setVisible(sharingStarted && privacyType != 0);
            setMenuItemEnabled(privacyItem, privacyType == 1);
            int achType = sessionEnvironment.capCredentialInjection.getValue().intValue();
            achItem.setVisible(sharingStarted && achType != 0);
            setMenuItemEnabled(achItem, achType == 2);
            // Special actions need a session that is not view-only and at least one special action
            // in the session detail.
            specialActionsItem.setVisible(sharingStarted && (!restrictedMode && session.getDetail().getSpecialActionCount() > 0));

            if (sharingStarted) {
                // Whenever sharing is started, webBrowserState must hold a decimal integer;
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric string.
                int flags = Integer.parseInt(sessionEnvironment.webBrowserState.getValue());

                // flags is a bitmask: the control-enabled bit decides whether all four web items
                // show, and each button's own bit decides whether that item is enabled; with only
                // the enabled bit and the back bit set, all four show but only back can be tapped.
                boolean webControlEnabled = (ScreenFeatureFlags.thinWebBrowserControlEnabled.value() & flags) != 0;
                webBackItem.setVisible(webControlEnabled);
                setMenuItemEnabled(webBackItem, (ScreenFeatureFlags.thinWebBrowserBackButton.value() & flags) != 0);
                webForwardItem.setVisible(webControlEnabled);
                setMenuItemEnabled(webForwardItem, (ScreenFeatureFlags.thinWebBrowserForwardButton.value() & flags) != 0);
                webStopItem.setVisible(webControlEnabled);
                setMenuItemEnabled(webStopItem, (ScreenFeatureFlags.thinWebBrowserStopButton.value() & flags) != 0);
                webRefreshItem.setVisible(webControlEnabled);
                setMenuItemEnabled(webRefreshItem, (ScreenFeatureFlags.thinWebBrowserRefreshButton.value() & flags) != 0);
            }
            else {
            	// Outside sharing, webBrowserState is not parsed at all and every web item is
            	// hidden.
            	webBackItem.setVisible(false);
            	webForwardItem.setVisible(false);
            	webStopItem.setVisible(false);
            	webRefreshItem.setVisible(false);
            }

        }

        extraKeyboard.refreshKeys();

        // Once sharing ends, whichever dialog holds the screen_sharing_dialog tag is closed,
        // whether it is displays, performance, reboot or special actions.
        if (sharingState == ScreenShareController.SharingState.SHARING_NO) {
            dismissDisplayDialog();
        }

        // make sure focus is not lost
        sharingPanel.requestFocus();
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Hides any soft keyboard that the keyboard item or releaseSignal opened, so it does not
		// outlive the fragment.
		InputUtils.hideKeyboard(activity);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		sharingPanel.refreshSize();

		activity.getLayoutListener().refreshVisibility();

		// Reload keep awake settings in case they changed
		onSettingChanged("B_ss_keep_awake");

		// Runs on every resume, so the views match the values current at that moment.
		updateMenuState();

		// make sure focus is not lost
		sharingPanel.requestFocus();
	}

	public void dismissDisplayDialog()
	{
		// The tag is shared by several dialogs; when none is showing, the lookup returns null and
		// nothing happens.
		DialogFragment displaysDialog = (DialogFragment) getFragmentManager().findFragmentByTag("screen_sharing_dialog");
		if (displaysDialog != null) {
			displaysDialog.dismiss();
		}
	}
	
	/**
	 * Applies to the parent layout, so the sharing panel and the extra keyboard hide together;
	 * keep-awake is then re-evaluated.
	 */
	private void setPanelVisibility (int visible) {
		panelAndKeyboardLayout.setVisibility(visible);
		updateKeepAwake();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_session_screen_sharing, container, false);
		
		panelAndKeyboardLayout = (LinearLayout) view.findViewById(R.id.screen_sharing_panel_and_keyboard);
		
		// sharing view
		sharingPanel = (ScreenSharingPanel) view.findViewById(R.id.screen_sharing_panel);
		
		// extra keyboard
		extraKeyboard = (ExtraKeyboardView) view.findViewById(R.id.screen_sharing_extra_keyboard_keys);
		// The Ctrl-Alt-Del button lives inside the extra keyboard view, so it is looked up there
		// rather than on the root view.
		ctrlAltDelButton = (Button) extraKeyboard.findViewById(R.id.ex_keyboard_ctrl_alt_del);
		ctrlAltDelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reads sessionCtrlAltDel at click time, so a later change to the string is sent
				// without re-registering the listener.
				activity.getServer().getSubscriptionRequests().sendCtrlAltDel(session.getId(), sessionEnvironment.sessionCtrlAltDel.getValue());
			}
		});
		
		// wait panel
		waitPanel = (LinearLayout) view.findViewById(R.id.screen_sharing_wait_panel);
		waitText = (TextView) view.findViewById(R.id.screen_sharing_wait_text);

		// help panel
		helpPanel = (RelativeLayout) view.findViewById(R.id.screen_sharing_help_panel);

		// privacy display indicator
		privacyIndicator = (ImageView) view.findViewById(R.id.screen_sharing_privacy_display_indicator);
		// Tapping the indicator opens a confirmation to turn privacy display off; PrivacyDialog
		// then finds this fragment by the active_fragment tag.
		privacyIndicator.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrivacyDialog dialog = new PrivacyDialog();
				dialog.show(getFragmentManager(), "active_dialog");
			}
		});

		helperInfoBox = (RelativeLayout) view.findViewById(R.id.screen_sharing_helper_info_box);
		helperInfoText = (TextView) view.findViewById(R.id.screen_sharing_helper_info_text);
		helperInfoText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only sends the request; the box hides through the helperInformation listener
				// once the value becomes empty.
				activity.getServer().getAccountRequests().openHelperInfo(session.getId());
			}
		});
		Button helperInfoIgnore = (Button) view.findViewById(R.id.screen_sharing_helper_info_ignore);
		helperInfoIgnore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.getServer().getAccountRequests().ignoreHelperInfo(session.getId());
			}
		});

		webUrlText = (TextView) view.findViewById(R.id.screen_sharing_web_url);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Every later use of manager, including the attach just below and the subscriptions in
		// onBindSession, relies on this assignment.
		manager = activity.getServer().getScreenShareController();

		// attach sharing view and create/attach state helper
		sharingPanel.attachSession(manager, createStateHelper());

		extraKeyboard.setScreenSharingManager(manager);

		// Only shows a non-empty URL here; hiding it again is left to the webBrowserUrl listener.
		if (!sessionEnvironment.webBrowserUrl.getValue().equals(""))
		{
			webUrlText.setText(sessionEnvironment.webBrowserUrl.getValue());
			webUrlText.setVisibility(View.VISIBLE);
		}

		// Underline is set or cleared to match helperInformationActionable, the same rule the
		// helperInformation listener applies.
		String helperInfoString = sessionEnvironment.helperInformation.getValue();
		// An empty string leaves the box in its layout default; the helperInformation listener
		// later shows or hides it as the value changes.
		if (!helperInfoString.isEmpty()) {
			helperInfoBox.setVisibility(View.VISIBLE);
			helperInfoText.setText(helperInfoString);
			if (sessionEnvironment.helperInformationActionable.getValue().booleanValue()) {
				helperInfoText.setPaintFlags(helperInfoText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				helperInfoText.setPaintFlags(helperInfoText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}
		}

		// maximum frame size in pixels
		activity.getServer().getDispatcher().sendValue(EnvKey.ENV_NSTV_MAXPIXELS, Integer.toString(256 * 480), session.getId());
	}

	/**
	 * Sends "1" or "0"; the indicator and the privacy item's title change only when the
	 * environment reports the new nstvPrivacyDisplay value.
	 */
	public void setPrivacyDisplay(boolean activeState) {
		String envValue = activeState ? "1" : "0";
		activity.getServer().getDispatcher().sendValue(EnvKey.ENV_NSTV_PRIVACYDISPLAY, envValue, session.getId());
		// The toast reflects the requested state, shown before any change to nstvPrivacyDisplay
		// arrives.
		showPrivacyToast(activeState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Most cases break out to updateMenuState; start returns early, so its item stays disabled
		// until sharingChanged triggers an update, and unknown ids return false so other handlers
		// can take them.
		switch (item.getItemId()) {
		case R.id.menu_session_screen_sharing_start:
			// Disabled at once, so a second tap cannot send a second request before the sharing
			// state changes.
			startItem.setEnabled(false);
			if (manager.isSharing()) {
				manager.stopSharing();
			} else {
				manager.requestSharing();
			}
			return true;

		case R.id.menu_session_screen_sharing_privacy:
			// Requests the opposite of the current wrapper state; the indicator follows only once
			// nstvPrivacyDisplay changes.
			setPrivacyDisplay(sessionEnvironment.nstvPrivacyDisplay.getValue().booleanValue() == false);
			break;

		case R.id.menu_session_screen_sharing_ach:
			activity.getServer().getAccountRequests().injectCredentials(session.getId());
			break;

		case R.id.menu_session_screen_sharing_paste:
			pasteFromClipboard();
			break;

		case R.id.menu_session_screen_sharing_fullscreen:
			Intent intent = new Intent(activity, FullScreenSharingActivity.class);
			// The session id goes to the full-screen activity as a byte array under the key
			// session_id.
			intent.putExtra("session_id", session.getId().getBytes());
			startActivity(intent);
			break;

		case R.id.menu_session_screen_sharing_keyboard:
			InputUtils.showKeyboard(activity);
			break;

		case R.id.menu_session_screen_sharing_gesture_help:
			GesturesDialogFragment gestureDialog = new GesturesDialogFragment();
			// Uses active_dialog, the same tag as the privacy confirmation, so
			// dismissDisplayDialog does not close it.
			gestureDialog.show(getFragmentManager(), "active_dialog");
			break;

		case R.id.menu_session_screen_sharing_displays:
			DisplaySelectDialog displaysDialog = new DisplaySelectDialog();
			// Displays, performance, reboot and special actions share one tag, so
			// dismissDisplayDialog closes whichever of them is open.
			displaysDialog.show(getFragmentManager(), "screen_sharing_dialog");
			break;

		case R.id.menu_session_screen_sharing_performance:
			PerformanceDialog performanceDialog = new PerformanceDialog();
			performanceDialog.show(getFragmentManager(), "screen_sharing_dialog");
			break;

		case R.id.menu_session_screen_sharing_reboot:
			RebootDialog rebootDialog = new RebootDialog();
			rebootDialog.show(getFragmentManager(), "screen_sharing_dialog");
			break;

		case R.id.menu_session_screen_sharing_special_actions:
			SpecialActionsDialogFragment specialActionsDialog = new SpecialActionsDialogFragment();
			specialActionsDialog.show(getFragmentManager(), "screen_sharing_dialog");
			break;

		case R.id.menu_session_screen_sharing_web_back:
			// Each web command sends the same flag value that enables its menu item in
			// updateMenuState.
			activity.getServer().getAccountRequests().sendWebCommand(session.getId(), Integer.valueOf(ScreenFeatureFlags.thinWebBrowserBackButton.value()));
			break;

		case R.id.menu_session_screen_sharing_web_forward:
			activity.getServer().getAccountRequests().sendWebCommand(session.getId(), Integer.valueOf(ScreenFeatureFlags.thinWebBrowserForwardButton.value()));
			break;

		case R.id.menu_session_screen_sharing_web_stop:
			activity.getServer().getAccountRequests().sendWebCommand(session.getId(), Integer.valueOf(ScreenFeatureFlags.thinWebBrowserStopButton.value()));
			break;

		case R.id.menu_session_screen_sharing_web_refresh:
			activity.getServer().getAccountRequests().sendWebCommand(session.getId(), Integer.valueOf(ScreenFeatureFlags.thinWebBrowserRefreshButton.value()));
			break;

		default:
			return false;
		}

		updateMenuState();
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_session_screen_sharing, menu);

		// Storing the menu is what lets updateMenuState tell that the item fields below are
		// filled.
		this.menu = menu;
		
		startItem = menu.findItem(R.id.menu_session_screen_sharing_start);
		achItem = menu.findItem(R.id.menu_session_screen_sharing_ach);
		pasteItem = menu.findItem(R.id.menu_session_screen_sharing_paste);
		fullscreenItem = menu.findItem(R.id.menu_session_screen_sharing_fullscreen);
		keyboardItem = menu.findItem(R.id.menu_session_screen_sharing_keyboard);
		displaysItem = menu.findItem(R.id.menu_session_screen_sharing_displays);
		performanceItem = menu.findItem(R.id.menu_session_screen_sharing_performance);
		rebootItem = menu.findItem(R.id.menu_session_screen_sharing_reboot);
		specialActionsItem = menu.findItem(R.id.menu_session_screen_sharing_special_actions);
		privacyItem = menu.findItem(R.id.menu_session_screen_sharing_privacy);
		webBackItem = menu.findItem(R.id.menu_session_screen_sharing_web_back);
		webForwardItem = menu.findItem(R.id.menu_session_screen_sharing_web_forward);
		webStopItem = menu.findItem(R.id.menu_session_screen_sharing_web_stop);
		webRefreshItem = menu.findItem(R.id.menu_session_screen_sharing_web_refresh);

		// Skipped unless the fragment is attached, because updateMenuState reads the activity, the
		// session and the controller.
		if (isAttached()) {
			updateMenuState();
		}
	}

	@Override
	public void onBindSession(ThinSession thinSession, Lifecycle lifecycle)
	{
		// When the soft keyboard shows, the extra keyboard row appears and the controller is
		// paused; hiding it reverses both, and the height is not used.
		activity.getLayoutListener().listeners.subscribe(lifecycle, new PairCallback<Boolean, Integer>()
		{
			@Override
			public void onPair(Boolean shown, Integer height)
			{
				extraKeyboard.setVisibility(shown.booleanValue() ? View.VISIBLE : View.GONE);
				manager.setPaused(shown.booleanValue());
			}
		});
		activity.getLayoutListener().checkVisibility(true);

		// Every preference change is forwarded; onSettingChanged acts only on B_ss_keep_awake.
		PrefUtils.keyChanges.subscribe(lifecycle, new ValueCallback<String>()
		{
			@Override
			public void onValue(String value)
			{
				onSettingChanged(value);
			}
		});
		
		// A release signal opens the soft keyboard for further typing.
		manager.releaseSignal.subscribe(lifecycle, new VoidCallback()
		{
			@Override
			public void invoke()
			{
				InputUtils.showKeyboard(activity);
			}
		});
		
		manager.sharingChanged.subscribe(lifecycle, new ValueCallback<ScreenShareController.SharingState>()
		{
			@Override
			public void onValue(ScreenShareController.SharingState value)
			{
				updateMenuState();
			}
		});
		
		// Modifier changes need only the extra keyboard's keys redrawn, not a full recompute.
		manager.modifierSignal.subscribe(lifecycle, new VoidCallback()
		{
			@Override
			public void invoke()
			{
				extraKeyboard.refreshKeys();
			}
		});

		manager.regionSignal.subscribe(lifecycle, new VoidCallback()
		{
                @Override
                public void invoke()
                {
                        updateMenuState();
                }
		});

		// One raw-typed callback is shared by several notifiers; it ignores both values and just
		// recomputes.
		PairCallback updateMenu = new PairCallback()
		{
			@Override
			public void onPair(Object oldValue, Object newValue)
			{
				updateMenuState();
			}
		};

		sessionEnvironment.webBrowserState.changeNotifier.subscribe(lifecycle, updateMenu);

		sessionEnvironment.webBrowserUrl.changeNotifier.subscribe(lifecycle, new PairCallback<String, String>()
		{
			@Override
			public void onPair(String oldValue, String newValue)
			{
				// An empty URL hides the text again, the case that onActivityCreated leaves to
				// this listener.
				if (!newValue.equals("")) {
					webUrlText.setText(newValue);
					webUrlText.setVisibility(View.VISIBLE);
				}
				else {
					webUrlText.setVisibility(View.GONE);
				}
			}
		});

		sessionEnvironment.helperInformation.changeNotifier.subscribe(lifecycle, new PairCallback<String, String>()
		{
			@Override
			public void onPair(String oldValue, String newValue)
			{

				if (!newValue.equals("")) {
					helperInfoText.setText(newValue);
					if (sessionEnvironment.helperInformationActionable.getValue().booleanValue()) {
						helperInfoText.setPaintFlags(helperInfoText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					} else {
						helperInfoText.setPaintFlags(helperInfoText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
					}
					helperInfoBox.setVisibility(View.VISIBLE);
				} else {
					helperInfoBox.setVisibility(View.GONE);
				}
			}
		});

		sessionEnvironment.capScreenSharing.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>()
		{
			@Override
			public void onPair(Boolean oldValue, Boolean newValue)
			{
                // When the capability turns off while sharing is loading or on, sharing stops;
                // while asking the user, the handler returns before updateMenuState runs.
                if (!newValue) {
                    // feature has been disabled
					ScreenShareController.SharingState state = manager.getSharingState();
					
					if (state != ScreenShareController.SharingState.SHARING_NO) {
						if (manager.getSharingState() == ScreenShareController.SharingState.SHARING_ASKING_USER) {
							// Ignore prompt if waiting for user interaction but not yet sharing
							return;
						} 

						manager.stopSharing();
					}
                }

                updateMenuState();
			}
		});

		sessionEnvironment.sessionSecuredDesktop.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>()
		{
			@Override
			public void onPair(Boolean oldValue, Boolean newValue)
			{
				// Dialogs close only on the false-to-true edge; a repeated true or a change back
				// to false just recomputes.
				if (newValue && !oldValue) {
                    dismissDisplayDialog();
                }

                updateMenuState();
			}
		});

		sessionEnvironment.nstvViewOnly.changeNotifier.subscribe(lifecycle, updateMenu);
		sessionEnvironment.nstvPrivacyDisplay.changeNotifier.subscribe(lifecycle, updateMenu);
		sessionEnvironment.capPrivacy.changeNotifier.subscribe(lifecycle, updateMenu);
		sessionEnvironment.capCredentialInjection.changeNotifier.subscribe(lifecycle, updateMenu);
		sessionEnvironment.sessionCtrlAltDel.changeNotifier.subscribe(lifecycle, updateMenu);
		sessionEnvironment.capReboot.changeNotifier.subscribe(lifecycle, updateMenu);

		// On session stop the update re-runs, and session.isStarted() feeds the start item's
		// enabled state.
		session.stopSignal.subscribe(lifecycle, new VoidCallback()
		{
			@Override
			public void invoke() {
				updateMenuState();
			}
		});
	}
	
	public void onSettingChanged(String key)
	{
		// Any other key is ignored.
		if (key.equals("B_ss_keep_awake")) {
			updateKeepAwake();
		}
	}

	/**
	 * Asks for confirmation before a reboot; the buttons offered depend on capReboot.
	 */
	public static class RebootDialog extends DialogFragment
	{
		private SessionActivity activity;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			activity = (SessionActivity) getActivity();
			// capReboot is read when the dialog is built: 1 offers reboot and cancel, 2 adds safe
			// reboot, and any other value leaves only cancel.
			int mode = activity.getSession().getHostModel().capReboot.getValue().intValue();

			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitleRes(R.string.screen_sharing_reboot);
			builder.setMessageRes(R.string.screen_sharing_confirm_reboot);
			if (mode == 1 || mode == 2) {
				builder.setNeutralButtonRes(R.string.screen_sharing_reboot, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// false requests a normal reboot; the safe reboot button below passes
						// true.
						activity.getServer().getSubscriptionRequests().reboot(activity.getSession().getId(), false);
					}
				});
			}
			if (mode == 2) {
				builder.setPositiveButtonRes(R.string.screen_sharing_safe_reboot, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.getServer().getSubscriptionRequests().reboot(activity.getSession().getId(), true);
					}
				});
			}
			builder.setNegativeButtonRes(R.string.cancel, null);

			return builder.create();
		}
	}

	/**
	 * Lists the formats in nstvDepths and sends the picked one.
	 */
	public static class PerformanceDialog extends DialogFragment
	{
		/**
		 * Every format that nstvDepths can report needs an entry here; a missing one makes
		 * get return null for its label.
		 */
		private static final EnumMap<ScreenFormat, Integer> qualityNames = new EnumMap<ScreenFormat, Integer>(ScreenFormat.class);
		static {
			qualityNames.put(ScreenFormat.thinScreenFormat2, R.string.screen_sharing_quality_black_and_white);
			qualityNames.put(ScreenFormat.thinScreenFormat8, R.string.screen_sharing_quality_few_colors);
			qualityNames.put(ScreenFormat.thinScreenFormat16, R.string.screen_sharing_quality_more_colors);
			qualityNames.put(ScreenFormat.thinScreenFormat24, R.string.screen_sharing_quality_full_color);
			qualityNames.put(ScreenFormat.thinScreenFormat64, R.string.screen_sharing_quality_video_optimized);
		}

		private SessionActivity activity;
		private String[] qualityLabels;
		private ScreenFormat[] formats;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			activity = (SessionActivity) getActivity();

			// The formats come from the host model at build time; for [thinScreenFormat8,
			// thinScreenFormat24], the labels become the few-colors and full-color strings at
			// indexes 0 and 1.
			formats = activity.getSession().getHostModel().nstvDepths.getValue();
			qualityLabels = new String[formats.length];
			for (int i=0; i < formats.length; i++) {
				qualityLabels[i] = getString(qualityNames.get(formats[i]));
			}

			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitleRes(R.string.screen_sharing_performance);
			// Labels are built in nstvDepths order, so which indexes formats directly.
			// Picking a format also turns auto quality off.
			builder.setItems(qualityLabels, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					activity.getServer().getSubscriptionRequests().setScreenFormat(
							formats[which], activity.getSession().getId());
					activity.getServer().getSubscriptionRequests().setAutoQuality(
							false, activity.getSession().getId());
				}
			});
			builder.setCanceledOnTouchOutside(true);

			return builder.create();
		}
	}

	public static class DisplaySelectDialog extends DialogFragment
	{
		private SessionActivity activity;
		private ScreenShareController manager;
		/**
		 * Scope handed to DisplaySelectionView for its subscriptions; clearing it in onDestroy
		 * ends them together with the dialog.
		 */
		private Lifecycle observerScope = new Lifecycle();

		@Override
		public void onDestroy()
		{
			super.onDestroy();

			observerScope.clear();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			activity = (SessionActivity) getActivity();

			manager = activity.getServer().getScreenShareController();

			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitleRes(R.string.screen_sharing_select_display);
			builder.setCanceledOnTouchOutside(true);

			View selectionView = new DisplaySelectionView(activity, observerScope);

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			TypedValue tv = new TypedValue();
			// dialogPreferredPadding is resolved from the activity theme and converted to pixels
			// with the system display metrics, then applied to the left and right only.
			activity.getTheme().resolveAttribute(R.attr.dialogPreferredPadding, tv, true);
			int prefPadding = TypedValue.complexToDimensionPixelSize(tv.data, Resources.getSystem().getDisplayMetrics());
			layout.setPadding(prefPadding, 0, prefPadding, 0);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(selectionView);
			selectionView.setLayoutParams(layoutParams);

			// The show-all button appears only when an active region exists and is a different
			// object from the primary region; the comparison is by reference, not equals.
			if (manager.getActiveRegion() != null && manager.getActiveRegion() != manager.getPrimaryRegion()) {
				builder.setNeutralButtonRes(R.string.screen_sharing_show_all, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The click passes the controller's active region, read at click time, to
						// selectRegion.
						manager.selectRegion(manager.getActiveRegion());
					}
				});
			}
			builder.setView(layout);

			return builder.create();
		}
	}

	/**
	 * Confirms turning privacy display off; here Yes is the negative button and Cancel the
	 * positive one.
	 */
	public static class PrivacyDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.setTitle(getString(R.string.screen_sharing_privacy_display));
			builder.setMessage(getString(R.string.screen_sharing_ask_turn_off_privacy_display));
			builder.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The fragment is found by the active_fragment tag; when it is missing or of
					// another type, instanceof is false and nothing is sent.
					Fragment fragment = getFragmentManager().findFragmentByTag("active_fragment");
					if (fragment instanceof ScreenSharingFragment) {
						((ScreenSharingFragment) fragment).setPrivacyDisplay(false);
					}
				}
			});
			builder.setPositiveButton(getString(R.string.cancel), null);
			return builder.create();
		}
	}
}
