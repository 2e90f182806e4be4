/*
 * Drives the screen for one active remote session. onCreate looks up the session by the id passed
 * in the intent, puts the chat view into the right drawer, reuses or adds two headless fragments
 * for pin and invite handling, and caches the menu items. updateMenuItems then shows, hides,
 * enables and relabels those items from the session's host flags. bindLifecycle subscribes to
 * those flags so each change redraws the menu, and returns to MainActivity when this session is
 * removed or ended. Menu selections either switch the content fragment built by createFragment or
 * open dialogs that share the "active_dialog" tag.
 */
package com.lantarex.android.rep.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantarex.android.rep.base.DrawerActivity;
import com.lantarex.android.rep.ui.session.ElevateDialogs;
import com.lantarex.android.rep.ui.session.PinControlFragment;
import com.lantarex.android.rep.ui.session.SessionDialogLauncher;
import com.lantarex.android.rep.ui.session.SessionEventFragment;
import com.lantarex.android.ui.chat.ChatConversationView;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.KeyboardVisibilityDetector;
import com.lantarex.android.ui.navigation.NavigationTitleToolbar;
import com.lantarex.thinrep.android.R;
import com.google.android.material.snackbar.Snackbar;

import app.conference.chat.ChatMessage;
import app.screenshare.session.ScreenShareController;
import remote.sessionflags.values.FlagRegistry;
import app.session.model.ThinSession;
import app.session.dialog.MemberActionsDialog;
import app.session.dialog.ShareSessionDialog;
import app.session.dialog.TransferSessionDialog;
import app.session.fragments.RemoteShellFragment;
import app.session.fragments.ScreenSharingFragment;
import app.session.fragments.SummaryFragment;
import app.session.fragments.SystemInfoFragment;
import app.util.Logger;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;

import java.util.List;

public class SessionActivity extends DrawerActivity {

    /**
     * Menu items cached in onCreate from the drawer menu. updateMenuItems uses all of them except
     * elevateItem without a null check, so it must only run after onCreate has assigned them.
     */
    private MenuItem callbackItem;
    private MenuItem chatItem;
    private MenuItem elevateItem;
    private MenuItem pinItem;
    private MenuItem transferItem;
    private MenuItem shareSessionItem;
    private MenuItem removeMemberItem;

    private ScreenShareController screenSharing;
    /**
     * Flag set taken from the session's host model. Its values drive every visibility and enable
     * decision in updateMenuItems, and bindLifecycle subscribes to its change notifiers.
     */
    private FlagRegistry sessionState;

    /**
     * Headless fragments found by tag or added in onCreate; onStateReady attaches their listeners.
     */
    private SessionEventFragment inviteLogic;
    private PinControlFragment pinLogic;

    /**
     * Registered as a global layout listener on the activity layout in onCreate, then removed and
     * stopped in onDestroy.
     */
    private KeyboardVisibilityDetector layoutListener;

    /**
     * Not left null once onCreate returns: a session missing from the model is replaced by an
     * empty ThinSession, both in onCreate and in onResume.
     */
    private ThinSession session;

    /**
     * Asks the user whether to hold, leave or end the session; reached from the close menu item
     * and from a back press at the root.
     */
    private void showSessionOptions() {
        SessionOptionsDialogFragment fragment = new SessionOptionsDialogFragment();
        fragment.show(this.getSupportFragmentManager(), "active_dialog");
    }

    /**
     * Recomputes every session menu item from the current flag values. It is called at the end of
     * onCreate, on each resume, after most menu selections and from each flag change notifier, so
     * each call rebuilds the full state rather than applying changes.
     */
    private void updateMenuItems() {
        int chatSize = this.session.getChat().getMembers().size();
        // The tool items need at least one chat member; with an empty member list, screen sharing,
        // shell and system info are all hidden.
        boolean hasChat = chatSize > 0;

        // Screen sharing stays visible while sharing is in progress even if the capability flag is
        // false. Because the item's current visibility is part of the condition, once shown it
        // stays shown as long as the chat has members. Example: two members, capability true then
        // false, state SHARING_NO: the first call shows the item, and the second still sees
        // isVisible() true and keeps it.
        this.setItemVisible(R.id.menu_session_screen_sharing, hasChat && ((this.sessionState.capScreenSharing.getValue().booleanValue()) || (this.screenSharing.getSharingState()
                                                                                                                         != ScreenShareController.SharingState.SHARING_NO) || this.menu.findItem(R
                .id.menu_session_screen_sharing).isVisible()));
        this.setItemVisible(R.id.menu_session_remote_shell, hasChat && this.sessionState.capShell.getValue().booleanValue());
        this.setItemVisible(R.id.menu_session_system_info, hasChat && this.sessionState.capSysInfo.getValue().booleanValue());

        this.scheduleItemSelection(true);

        // The transfer, share and remove-member states all follow one rule: 0 hides the item, 1
        // shows it enabled, and any other value shows it disabled.
        final int transferSessionState = this.sessionState.sessionTransfer.getValue().intValue();
        this.transferItem.setEnabled(transferSessionState == 1);
        this.transferItem.setVisible(transferSessionState != 0);

        final int shareSessionState = this.sessionState.sessionShare.getValue().intValue();
        this.shareSessionItem.setEnabled(shareSessionState == 1);
        this.shareSessionItem.setVisible(shareSessionState != 0);

        final int removeMemberState = this.sessionState.sessionKick.getValue().intValue();
        this.removeMemberItem.setEnabled(removeMemberState == 1);
        this.removeMemberItem.setVisible(removeMemberState != 0);

        // Pin rules: a value of 0 hides the item. It is enabled unless the value is 1 or the pin
        // capability is 0, and values 3 and 4 switch it to the unpin icon and title. Example:
        // pinned 3 with capability 2 gives a visible, enabled unpin item; pinned 1 gives a visible
        // but disabled pin item.
        final int pinValue = this.sessionState.sessionPinned.getValue().intValue();
        int pinCapabilities = this.sessionState.capPinSession.getValue().intValue();

        boolean pinItemHidden = pinValue == 0;

        boolean pinItemEnabled = pinValue != 1 && pinCapabilities != 0;

        boolean pinItemCheckable = pinValue == 3 || pinValue == 4;

        this.chatItem.setVisible(this.sessionState.capChat.getValue().booleanValue());

        // elevateItem is the only cached item checked for null. A capElevate of -1 hides it, 0
        // shows it disabled, and any positive value enables it when the chat has members.
        if (this.elevateItem != null) {
            this.elevateItem.setEnabled(hasChat && this.sessionState.capElevate.getValue().intValue() > 0);
            this.elevateItem.setVisible(this.sessionState.capElevate.getValue().intValue() != -1);
        }

        if (pinItemHidden) {
            this.pinItem.setVisible(false);
            this.pinItem.setEnabled(false);
        } else {
            this.pinItem.setVisible(true);
            this.pinItem.setEnabled(pinItemEnabled);

            this.pinItem.setIcon(pinItemCheckable ? R.drawable.ic_pin_off_white_24dp : R.drawable.ic_pin_white_24dp);
            this.pinItem.setTitle(pinItemCheckable ? R.string.unpin_session : R.string.pin_session);
        }

        // Callback button
        int callbackButtonValue = this.sessionState.sessionCallback.getValue().intValue();
        // Same pattern as the other states: 0 hides the item and 1 disables it. Only 3 selects the
        // remove icon and title, so a value of 2, for example, shows an enabled deploy item.
        boolean callbackButtonEnabled = callbackButtonValue != 1;
        boolean callbackButtonChecked = callbackButtonValue == 3;
        boolean callbackButtonShown = callbackButtonValue != 0;
        this.callbackItem.setEnabled(callbackButtonEnabled);
        this.callbackItem.setVisible(callbackButtonShown);
        this.callbackItem.setIcon(callbackButtonChecked ? R.drawable.ic_support_button_deployed : R.drawable.ic_support_button);
        this.callbackItem.setTitle(callbackButtonChecked ? R.string.lantarex_button_remove_button : R.string.lantarex_button_deploy_button);
    }

    public SessionEventFragment getInviteLogic() {
        return this.inviteLogic;
    }

    public KeyboardVisibilityDetector getLayoutListener() {
        return this.layoutListener;
    }

    public PinControlFragment getPinLogic() {
        return this.pinLogic;
    }

    public ThinSession getSession() {
        return this.session;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The detector is created and registered here; onDestroy removes this same instance, so
        // the field must not be reassigned.
        this.layoutListener = new KeyboardVisibilityDetector(this);
        this.findViewById(R.id.activity_layout).getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);

        // The session id arrives as a byte array extra and is wrapped so it can be matched against
        // the model's sessions.
        final ByteArray tempSessionID = new ByteArray(this.getIntent().getByteArrayExtra("session_id"));
        this.session = this.getServer().getSessionModel().getSessions().find(tempSessionID);
        // If the session is no longer known, MainActivity is launched and this activity finishes.
        // The rest of onCreate still runs against an empty ThinSession, so the setup below and
        // later callbacks never see a null session.
        if (this.session == null) {
            this.session = new ThinSession();
            this.launchActivity(this, MainActivity.class, null);
            this.finish();
        }

        // Add the chat view to the right drawer.
        final ChatConversationView chatConversationView = new ChatConversationView(this, this.createStateHelper(), this.getServer().getChatRequests());
        chatConversationView.setChatConference(this.session);
        chatConversationView.setSendChatEnabled(true);
        final FrameLayout rightDrawer = (FrameLayout) this.findViewById(R.id.activity_right_drawer);
        rightDrawer.addView(chatConversationView);

        // The toggle's indicator and the title are turned off; instead, a click on the custom
        // toolbar's navigation opens the left drawer.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((NavigationTitleToolbar) this.toolbar).setOnNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SessionActivity.this.drawerLayout.openDrawer(Gravity.START);
            }
        });

        this.screenSharing = this.getServer().getScreenShareController();
        this.sessionState = this.session.getHostModel();

        // Fragments are looked up by tag first, so a fragment restored by the fragment manager
        // after recreation is reused rather than a second one being added under the same tag.
        this.pinLogic = (PinControlFragment) this.getSupportFragmentManager().findFragmentByTag("pin_logic");
        if (this.pinLogic == null) {
            Logger.log(this, "PinLogic was null.");
            this.pinLogic = new PinControlFragment();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(this.pinLogic, "pin_logic");
            transaction.commit();
        }

        this.inviteLogic = (SessionEventFragment) this.getSupportFragmentManager().findFragmentByTag("external_invite_logic");
        if (this.inviteLogic == null) {
            this.inviteLogic = new SessionEventFragment();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(this.inviteLogic, "external_invite_logic");
            transaction.commit();
        }

        // Loaded here so the chat callback in bindLifecycle can play it.
        this.soundController.load(R.raw.chat);

        // Initial tool visibility comes from the capability flags alone; updateMenuItems below
        // then adds the chat member check.
        this.setItemVisible(R.id.menu_session_screen_sharing, this.sessionState.capScreenSharing.getValue().booleanValue());
        this.setItemVisible(R.id.menu_session_remote_shell, this.sessionState.capShell.getValue().booleanValue());
        this.setItemVisible(R.id.menu_session_system_info, this.sessionState.capSysInfo.getValue().booleanValue());
        this.setItemVisible(R.id.menu_session_summary, true);

        // These must be cached before updateMenuItems runs, because it uses them directly.
        this.chatItem = this.menu.findItem(R.id.menu_session_chat);
        this.elevateItem = this.menu.findItem(R.id.menu_session_elevate);
        this.transferItem = this.menu.findItem(R.id.menu_session_transfer_session);
        this.shareSessionItem = this.menu.findItem(R.id.menu_session_share_session);
        this.removeMemberItem = this.menu.findItem(R.id.menu_session_remove_member);
        this.pinItem = this.menu.findItem(R.id.menu_session_pin);
        this.callbackItem = this.menu.findItem(R.id.menu_session_callback_button);

        this.updateMenuItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resumes the session-ended event that onPause paused; the server may be gone at this
        // point, hence the null check.
        if (this.getServer() != null) {
            this.getServer().getSessionModel().getSessionList().sessionEnded.resume();
        }
        // Undoes the listener registration made in onCreate and stops the detector.
        this.findViewById(R.id.activity_layout).getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        this.layoutListener.stop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the session-ended event while the activity is paused; onResume and onDestroy
        // resume it.
        this.getServer().getSessionModel().getSessionList().sessionEnded.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears pending chat notifications and sets keep-screen-on on the window each time the
        // activity resumes.
        this.getRepController().clearChatNotifications();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pull the currently saved version of the session.
        this.session = this.getServer().getSessionModel().getSessions().find(this.session.getId());
        if (this.session == null) {
            this.session = new ThinSession();
            this.sessionState = this.session.getHostModel();
        }
        // A non-zero tab extra selects a content fragment once; removing the extra stops later
        // resumes from switching to it again.
        final int selectedTab = this.getIntent().getIntExtra("tab", 0);
        if (selectedTab != 0) {
            this.getIntent().removeExtra("tab");
            this.switchFragment(selectedTab);
        }
        this.getServer().getSessionModel().getSessionList().sessionEnded.resume();
        this.updateMenuItems();
    }

    @Override
    protected void onRootBackPressed() {
        // Back at the root opens the session options dialog.
        this.showSessionOptions();
    }

    @Override
    protected boolean onMenuItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_session_callback_button: {
                this.drawerLayout.closeDrawers();

                // The dialog shown depends on the current callback flag value passed to
                // SessionDialogLauncher.
                final int callbackButtonValue = this.sessionState.sessionCallback.getValue().intValue();
                SessionDialogLauncher.show(callbackButtonValue, this.getSupportFragmentManager());
                break;
            }
            case R.id.menu_session_chat: {
                // Open the right drawer content
                this.drawerLayout.closeDrawer(Gravity.START); // close left
                this.drawerLayout.openDrawer(Gravity.END); // open right
                // Chat returns early, so updateMenuItems is not rerun for it.
                return false;
            }
            case R.id.menu_session_summary:
            case R.id.menu_session_remote_shell:
            case R.id.menu_session_system_info:
            case R.id.menu_session_screen_sharing: {
                // Content items switch the fragment and return true without refreshing the menu;
                // every case that breaks falls through to the refresh below and returns false.
                this.switchFragment(itemId);
                return true;
            }
            case R.id.menu_session_share_session: {
                this.drawerLayout.closeDrawers();
                final ShareSessionDialog shareSessionDialog = new ShareSessionDialog();
                shareSessionDialog.show(this.getSupportFragmentManager(), "active_dialog");
                break;
            }
            case R.id.menu_session_remove_member: {
                this.drawerLayout.closeDrawers();
                final MemberActionsDialog memberActionsDialog = new MemberActionsDialog();
                memberActionsDialog.show(this.getSupportFragmentManager(), "active_dialog");
                break;
            }
            case R.id.menu_session_transfer_session: {
                this.drawerLayout.closeDrawers();
                final Bundle args = new Bundle();
                // The transfer dialog gets the session id as a byte array under the same key that
                // the activity's intent uses.
                args.putByteArray("session_id", this.session.getId().getBytes());
                final TransferSessionDialog transferSessionDialog = new TransferSessionDialog();
                transferSessionDialog.setArguments(args);
                transferSessionDialog.show(this.getSupportFragmentManager(), "active_dialog");
                break;
            }
            case R.id.menu_session_close: {
                this.showSessionOptions();
                break;
            }
            case R.id.menu_session_pin: {
                // Pin toggling is handed to the headless pin fragment found or added in onCreate.
                this.pinLogic.handlePinAction();
                break;
            }
            case R.id.menu_session_elevate: {
                this.drawerLayout.closeDrawers();
                ElevateDialogs.showElevateDialog(this);
                break;
            }
        }

        // In case our updates may have altered menu item states, redraw them.
        this.updateMenuItems();
        return false;
    }

    public void sendSpecialAction(final String actionId) {
        // Sends the command named by actionId for this session through the server's subscription
        // requests.
        this.getServer().getSubscriptionRequests().sendCommand(this.session.getId(), actionId);
    }

    @Override
    protected Fragment createFragment(final int menuItemId) {
        // Maps the four content menu ids to new fragment instances; any other id yields null.
        switch (menuItemId) {
            case R.id.menu_session_summary:
                return new SummaryFragment();
            case R.id.menu_session_remote_shell:
                return new RemoteShellFragment();
            case R.id.menu_session_system_info:
                return new SystemInfoFragment();
            case R.id.menu_session_screen_sharing:
                return new ScreenSharingFragment();
        }

        return null;
    }

    @Override
    public void bindLifecycle(final Lifecycle lifecycle) {
        // All subscriptions are tied to the given lifecycle. Removal and end events are matched by
        // session id, so events for other sessions are ignored, and a match sends the user back to
        // MainActivity.
        this.getServer().getSessionModel().getSessions().removed.subscribe(lifecycle, new ValueCallback<ThinSession>() {
            @Override
            public void onValue(final ThinSession session) {
                if (session.getId().equals(SessionActivity.this.session.getId())) {
                    SessionActivity.this.launchActivity(SessionActivity.this, MainActivity.class, null);
                }
            }
        });

        this.getServer().getSessionModel().getSessionList().sessionEnded.subscribe(lifecycle, new ValueCallback<ThinSession>() {
            @Override
            public void onValue(final ThinSession session) {
                if (session.getId().equals(SessionActivity.this.session.getId())) {
                    SessionActivity.this.launchActivity(SessionActivity.this, MainActivity.class, null);
                }
            }
        });
        // Flushed batches are ignored, as are batches that arrive while the chat drawer is open.
        // Otherwise the message texts become one Snackbar line and the chat sound plays.
        this.session.getChat().flushEvent.subscribe(lifecycle, new PairCallback<List<ChatMessage>, Boolean>() {
            @Override
            public void onPair(final List<ChatMessage> messages, final Boolean flush) {
                if (flush) {
                    return;
                }

                // If the chat drawer is open, the chat is already visible, so no Snackbar is needed.
                if (SessionActivity.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    return;
                }

                final StringBuilder chatMessage = new StringBuilder();
                // Texts are joined with no separator, and a trailing newline on each text becomes
                // a space, so "hi\n" followed by "there" reads "hi there".
                for (final ChatMessage message : messages) {
                    chatMessage.append(message.getText());
                    if (chatMessage.charAt(chatMessage.length() - 1) == '\n') {
                        chatMessage.replace(chatMessage.length() - 1, chatMessage.length(), " ");
                    }
                }

                // build and show the Snackbar
                final Snackbar snackbar = Snackbar.make(SessionActivity.this.findViewById(R.id.activity_content),
                        chatMessage.toString(), Snackbar.LENGTH_LONG);

                // open the chat drawer if the Snackbar is clicked
                snackbar.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Dismisses the Snackbar before opening the drawer, so it does not remain
                        // over the chat view.
                        snackbar.dismiss();
                        SessionActivity.this.drawerLayout.openDrawer(Gravity.END);
                    }
                });
                snackbar.show();
                SessionActivity.this.soundController.play(R.raw.chat);
            }
        });

        // Both callbacks ignore the old and new values and simply recompute the whole menu.
        final PairCallback<Boolean, Boolean> booleanUpdate = new PairCallback<Boolean, Boolean>() {
            @Override
            public void onPair(final Boolean before, final Boolean after) {
                SessionActivity.this.updateMenuItems();
            }
        };

        final PairCallback<Integer, Integer> integerUpdate = new PairCallback<Integer, Integer>() {
            @Override
            public void onPair(final Integer before, final Integer after) {
                SessionActivity.this.updateMenuItems();
            }
        };

        this.sessionState.capChat.changeNotifier.subscribe(lifecycle, booleanUpdate);
        this.sessionState.capScreenSharing.changeNotifier.subscribe(lifecycle, booleanUpdate);
        this.sessionState.capShell.changeNotifier.subscribe(lifecycle, booleanUpdate);
        this.sessionState.capSysInfo.changeNotifier.subscribe(lifecycle, booleanUpdate);
        this.sessionState.capPinSession.changeNotifier.subscribe(lifecycle, integerUpdate);
        this.sessionState.sessionCallback.changeNotifier.subscribe(lifecycle, integerUpdate);
        this.sessionState.sessionPinned.changeNotifier.subscribe(lifecycle, integerUpdate);
        this.sessionState.capElevate.changeNotifier.subscribe(lifecycle, integerUpdate);
        // capSecurePrompt does not redraw the menu; a new value of 2 opens the elevate dialog
        // directly.
        this.sessionState.capSecurePrompt.changeNotifier.subscribe(lifecycle, new PairCallback<Integer, Integer>() {
            @Override
            public void onPair(final Integer before, final Integer after) {
                if (after == 2) {
                    ElevateDialogs.showElevateDialog(SessionActivity.this);
                }
            }
        });
        this.sessionState.sessionTransfer.changeNotifier.subscribe(lifecycle, integerUpdate);
        this.sessionState.sessionShare.changeNotifier.subscribe(lifecycle, integerUpdate);
        this.sessionState.sessionKick.changeNotifier.subscribe(lifecycle, integerUpdate);
    }

    @Override
    public void onStateReady(final Lifecycle lifecycle) {
        super.onStateReady(lifecycle);

        // Relies on onCreate having already set pinLogic and inviteLogic.
        this.pinLogic.attachListeners(lifecycle);
        this.inviteLogic.attachListeners(lifecycle);
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_session;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_session;
    }

    /**
     * Both error dialogs build the title from the company and error strings joined by a space, and
     * offer only an OK button with no listener.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.getActivity());
            dialog.setTitle(this.getString(R.string.company) + " " + this.getString(R.string.error));
            dialog.setMessageRes(R.string.functionality_alert);
            dialog.setNegativeButtonRes(R.string.ok, null);

            return dialog.create();
        }
    }

    public static class NoRepsDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.getActivity());
            dialog.setTitle(this.getString(R.string.company) + " " + this.getString(R.string.error));
            dialog.setMessageRes(R.string.member_actions_no_reps);
            dialog.setNegativeButtonRes(R.string.ok, null);

            return dialog.create();
        }
    }

    /**
     * Offers hold, leave or end, depending on the host's endOptions value.
     */
    public static class SessionOptionsDialogFragment extends DialogFragment {
        private SessionActivity activity;

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Stored for OptionClickListener, which runs after this method returns.
            this.activity = (SessionActivity) this.getActivity();
            final OptionClickListener endSessionOption = new OptionClickListener(false);
            final OptionClickListener holdSessionOption = new OptionClickListener(true);

            // Determine which options to show the user
            final int joinModeValue = ((SessionActivity) this.getActivity()).getSession().getHostModel().endOptions.getValue().intValue();

            // Create the prompt.
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this.getActivity());
            dialog.setMessageRes(R.string.ask_what_do);
            dialog.setCancelable(true);
            dialog.setNegativeButtonRes(R.string.cancel, null);

            // If the hold option is available, add it first
            if (joinModeValue == 2 || joinModeValue == 3) {
                dialog.setPositiveButtonRes(R.string.hold_session, holdSessionOption);
            }

            // Leave or end the session, depending on the join mode.
            if (joinModeValue == 0 || joinModeValue == 2) {
                dialog.setNeutralButtonRes(R.string.leave_session, endSessionOption);
            } else if (joinModeValue == 1 || joinModeValue == 3) {
                dialog.setNeutralButtonRes(R.string.end_session, endSessionOption);
            }

            return dialog.create();
        }

        /**
         * Used by both the hold button and the leave/end button; the two instances differ only in
         * the hold flag.
         */
        private class OptionClickListener implements DialogInterface.OnClickListener {
            private boolean hold = false;

            OptionClickListener(final boolean hold) {
                this.hold = hold;
            }

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Asks the server to close this session, with the hold flag set for the hold
                // button, then returns to MainActivity.
                activity.getServer().getAccountRequests().closeSession(activity.getSession().getId(), Boolean.valueOf(this.hold));
                activity.launchActivity(activity, MainActivity.class, null);
            }
        }
    }
}
