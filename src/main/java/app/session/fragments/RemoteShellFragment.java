package app.session.fragments;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prompt.ShellManager;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.InputUtils;
import app.util.Logger;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.FullRemoteShellActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.rep.ui.session.ShellKeysView;
import com.lantarex.android.rep.ui.session.TerminalView;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.ExpandableHeightListView;
import com.lantarex.thinrep.android.R;

import app.client.rpc.SessionRequests;

import d.a.a.n;

import java.util.Locale;

/**
 * Shows one terminal page per shell of the current session, with menu actions to start, stop,
 * switch, paste into and enlarge shells.
 */
public class RemoteShellFragment extends BaseSessionFragment
{
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private ShellPagerAdapter shellPagerAdapter = new ShellPagerAdapter();
    private ViewPager shellPager;
    private LinearLayout controlsLayout;
    boolean isWindowsShell = false;
    private TextView shellNameView;
    private MenuItem startItem;
    private MenuItem stopItem;
    private MenuItem pasteItem;
    private MenuItem keyboardItem;
    private MenuItem fullscreenItem;
    private MenuItem sessionsItem;
    private Menu optionsMenu;
    boolean startPending = false;
    boolean requestPending = false;
    private RelativeLayout helpPanel;
    private ShellKeysView shellKeysView;
    private ShellManager shellManager;
    private SessionRequests shellStarter;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        InputUtils.hideKeyboard(activity.getCurrentFocus());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-activates the remembered shell so the pager and the manager agree on the current one;
        // skipped with no shells, as there is then no current id.
        if(shellManager.getShells().size() > 0)
        {
            shellManager.activateSession(shellManager.getShells().getActiveSession(), false);
        }
        activity.getLayoutListener().refreshVisibility();
        updateControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_session_remote_shell, container, false);
        // Display metrics are captured once here and handed to every TerminalView the pager
        // creates.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        shellPager = (ViewPager)view.findViewById(R.id.remote_shell_shell_pager);
        controlsLayout = (LinearLayout)view.findViewById(R.id.remote_shell_controls);
        shellNameView = (TextView)view.findViewById(R.id.remote_shell_name);
        helpPanel = (RelativeLayout)view.findViewById(R.id.remote_shell_help_panel);
        shellKeysView = (ShellKeysView)view.findViewById(R.id.remote_shell_keys);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        shellStarter = activity.getServer().getSessionRequests();
        shellManager = activity.getServer().getShellManager();
        // The manager is attached to this session before the pager adapter reads its shell list
        // below.
        shellManager.setCurrentSession(session.getId());
        shellKeysView.setRemoteShellManager(shellManager);
        // Any OS name containing WINDOWS, in any letter case, counts as a Windows host; the same
        // flag picks the TerminalView mode.
        isWindowsShell = session.getOperatingSystem().toUpperCase(Locale.ROOT).contains("WINDOWS");
        // Terminal-wide flag, switched off for Windows hosts
        n.Y = !isWindowsShell;
        shellPager.setAdapter(shellPagerAdapter);
        // Start stays enabled only below 10 shells, so a limit of 9 pages on each side keeps every
        // terminal view attached instead of destroying and recreating it while swiping.
        shellPager.setOffscreenPageLimit(9);
        // With no shells there is no page to select, so the pager stays empty.
        if(shellManager.getShells().size() > 0)
        {
            shellPager.setCurrentItem(shellManager.getShells().getActiveIndex(), true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_session_remote_shell, menu);
        optionsMenu = menu;
        startItem = menu.findItem(R.id.menu_session_shell_start);
        stopItem = menu.findItem(R.id.menu_session_shell_stop);
        pasteItem = menu.findItem(R.id.menu_session_shell_paste);
        keyboardItem = menu.findItem(R.id.menu_session_shell_keyboard);
        fullscreenItem = menu.findItem(R.id.menu_session_shell_fullscreen);
        sessionsItem = menu.findItem(R.id.menu_session_shell_sessions);
        // The menu can be inflated before the fragment is attached; updateControls reads the
        // activity, so it waits until then.
        if(isAttached())
        {
            updateControls();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.menu_session_shell_sessions:
                new ShellSessionsDialog().show(getFragmentManager(), "active_dialog");
                break;

            case R.id.menu_session_shell_start:
                // requestPending blocks repeat requests until a shell change or a host message
                // clears it through resetPending.
                if(!requestPending)
                {
                    shellStarter.startShell(session.getId());
                    requestPending = true;
                }
                break;

            case R.id.menu_session_shell_stop:
                if(!requestPending)
                {
                    shellStarter.stopShell(session.getId(), shellManager.getShells().getActiveSession());
                    requestPending = true;
                }
                break;

            case R.id.menu_session_shell_paste:
                pasteClipboard();
                break;

            case R.id.menu_session_shell_fullscreen:
                Bundle bundle = new Bundle();
                // The full-screen activity receives the session id as raw bytes under session_id.
                bundle.putByteArray("session_id", session.getId().getBytes());
                activity.launchActivity(activity, FullRemoteShellActivity.class, bundle);
                break;

            case R.id.menu_session_shell_keyboard:
                InputUtils.toggleKeyboard(activity);
                break;
            default:
                return false;
        }
        updateControls();
        return true;
    }

    private void resetPending()
    {
        requestPending = false;
        updateControls();
    }

    private void pasteClipboard()
    {
        ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager.hasPrimaryClip())
        {
            // Only the first clip item is sent; coerceToText turns non-text items such as URIs
            // into text.
            String clipboardText = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(activity).toString();
            Logger.info(this, "Pasting from clipboard.");
            shellStarter.sendText(session.getId(), shellManager.getShells().getActiveSession(), clipboardText);
        }
        else
        {
            Logger.info(this, "Clipboard is empty.");
        }
    }

    /**
     * Recomputes every control from the shell count, the shell capability flag and requestPending;
     * each view or menu is touched only once it exists.
     */
    private void updateControls()
    {
        boolean hasShells = shellManager.getShells().size() > 0;
        boolean shellAllowed = sessionEnvironment.capShell.getValue();
        if(helpPanel != null)
        {
            // The help panel appears only when shells are allowed but none is open yet.
            if(shellAllowed && !hasShells)
            {
                helpPanel.setVisibility(View.VISIBLE);
            }
            else
            {
                helpPanel.setVisibility(View.GONE);
            }
        }
        if(optionsMenu != null)
        {
            sessionsItem.setVisible(hasShells && shellManager.getShells().size()> 1);
            // Ten shells is the ceiling: once the list holds 10, the start item is disabled.
            setMenuItemEnabled(startItem, shellAllowed && !requestPending && shellManager.getShells().size() < 10);
            stopItem.setVisible(hasShells);
            setMenuItemEnabled(stopItem, !requestPending);
            keyboardItem.setVisible(hasShells);
            fullscreenItem.setVisible(hasShells);
            ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            setMenuItemEnabled(pasteItem, clipboardManager.hasPrimaryClip());
            pasteItem.setVisible(hasShells);
        }
        if(shellNameView != null)
        {
            controlsLayout.setVisibility(hasShells ? View.VISIBLE : View.GONE);
        }
        // With no shell left there is nothing to type into, so the soft keyboard is hidden.
        if(!hasShells)
        {
            InputUtils.hideKeyboard(activity.getCurrentFocus());
        }
    }

    @Override
    public void onBindSession(ThinSession thisSession, Lifecycle lifecycle)
    {
        // The extra key row follows the soft keyboard: shown while it is open, hidden when it
        // closes.
        activity.getLayoutListener().listeners.subscribe(lifecycle, new PairCallback<Boolean, Integer>()
        {
            @Override
            public void onPair(Boolean shown, Integer height)
            {
                shellKeysView.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        });
        activity.getLayoutListener().checkVisibility(true);
        shellManager.threeFingerTapSignal.subscribe(lifecycle, new VoidCallback()
        {
            @Override
            public void invoke()
            {
                InputUtils.toggleKeyboard(activity);
            }
        });
        shellManager.errorSignal.subscribe(lifecycle, new ValueCallback<String>()
        {
            @Override
            public void onValue(String message)
            {
                // A host message ends any pending start or stop, so the menu is re-enabled before
                // the dialog appears.
                resetPending();
                ShellMessageDialog dialog = new ShellMessageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "active_dialog");
            }
        });
        shellManager.keySignal.subscribe(lifecycle, new ValueCallback<Integer>()
        {
            @Override
            public void onValue(Integer keyCode)
            {
                // Keys from the manager are replayed as a down and up pair on the pager page of
                // the current shell.
                TerminalView focusedView = (TerminalView)shellPager.findViewWithTag(shellManager.getShells().getActiveSession().toString());
                focusedView.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                focusedView.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
        });
        shellManager.clearSignal.subscribe(lifecycle, new VoidCallback()
        {
            @Override
            public void invoke()
            {
                // Clearing the adapter first makes the pager drop every page and build fresh ones
                // from the reset list.
                shellPager.setAdapter(null);
                shellPager.setAdapter(shellPagerAdapter);
            }
        });
        shellManager.activeShellSignal.subscribe(lifecycle, new ValueCallback<ByteArray>()
        {
            @Override
            public void onValue(ByteArray newId)
            {
                // A null id means there is no current shell; then only the pending flag and the
                // controls are refreshed.
                if(newId != null)
                {
                    // notifyDataSetChanged runs getItemPosition for each page, so pages of closed
                    // shells are removed before the pager moves to the new index.
                    shellPagerAdapter.notifyDataSetChanged();
                    shellPager.setCurrentItem(shellManager.getShells().indexOfSession(newId), true);
                    if(activity.getCurrentFocus() != null)
                    {
                        InputUtils.showKeyboard(activity.getCurrentFocus());
                    }
                }
                resetPending();
                updateControls();
            }
        });
        sessionEnvironment.capShell.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>()
        {
            @Override
            public void onPair(Boolean previousValue, Boolean newValue)
            {
                // When the capability is revoked with shells open, they are closed and
                // startPending records that one shell is started again once the capability
                // returns.
                if(!newValue && shellManager.getShells().size() > 0)
                {
                    startPending = true;
                    shellManager.closeAll();
                }
                else if(newValue && shellManager.getShells().size() == 0 && startPending)
                {
                    shellStarter.startShell(session.getId());
                    startPending = false;
                }
                updateControls();
            }
        });
    }

    /**
     * Page objects are the TerminalViews themselves, and the page count always equals the
     * manager's shell count.
     */
    private class ShellPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return shellManager.getShells().size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // The pager can report a primary item while the list is empty, so nothing is selected
            // then.
            if(getCount() > 0)
            {
                TerminalView shellView = (TerminalView)object;
                shellManager.switchToSession(shellManager.getShells().getSessionAt(position));
                // The label is the shell id plus one, so id "0" shows as shell 1 and id "2" as
                // shell 3; an id that is not an integer throws NumberFormatException here.
                int shellNum = 1 + Integer.valueOf(shellManager.getShells().getActiveShell().getSession().toString());
                String shellNumText = getString(R.string.shell_label) + " " + shellNum;
                shellNameView.setText(shellNumText);
                // Focus moves to the visible terminal unless the activity reports its focus as
                // locked.
                if(!activity.isDrawerOpen())
                {
                    shellView.requestFocus();
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ShellManager.Shell shellModel = shellManager.getShells().getShellAt(position);
            TerminalView shellView = new TerminalView((RepActivity)activity, shellModel, displayMetrics, isWindowsShell);
            shellView.setTag(shellModel.getSession().toString());
            container.addView(shellView);
            return shellView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((TerminalView)object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Maps a page to its new slot: POSITION_NONE when its shell is gone,
            // POSITION_UNCHANGED when the child order already matches, otherwise the shell's
            // current index. Example: a view at child 2 whose shell now sits at index 1 moves to
            // 1.
            TerminalView v = (TerminalView)object;
            int viewIndex = shellPager.indexOfChild(v);
            int actualId = shellManager.getShells().indexOfSession(v.getShellId());
            if(actualId == -1)
            {
                return POSITION_NONE;
            }
            else if(viewIndex == actualId)
            {
                return POSITION_UNCHANGED;
            }
            else
            {
                return actualId;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    public static class ShellMessageDialog extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitleRes(R.string.company);
            builder.setMessage(getArguments().getString("message"));
            builder.setNegativeButtonRes(R.string.ok, null);
            return builder.create();
        }
    }

    /**
     * Lists every open shell with the same id-plus-one numbering as the pager label; picking an
     * entry activates that shell.
     */
    public static class ShellSessionsDialog extends DialogFragment
    {
        private ShellManager shellManager;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            shellManager = ((SessionActivity)getActivity()).getServer().getShellManager();
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitleRes(R.string.shell_sessions);
            builder.setCanceledOnTouchOutside(true);
            ExpandableHeightListView view = new ExpandableHeightListView(getActivity());
            view.setExpanded(true);
            // Names come from the list as it is when the dialog is built; later shell changes are
            // not reflected.
            String sessionNames[] = new String[shellManager.getShells().size()];
            for(int i = 0; i < shellManager.getShells().size(); i++)
            {
                sessionNames[i] = getString(R.string.shell_label) + " " + (1 + Integer.valueOf(shellManager.getShells().getSessionIds().get(i).toString()));
            }
            view.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sessionNames));
            builder.setView(view);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    shellManager.activateSession(shellManager.getShells().getSessionAt(i), false);
                    dismiss();
                }
            });
            return builder.create();
        }
    }
}
