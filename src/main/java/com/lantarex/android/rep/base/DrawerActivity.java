package com.lantarex.android.rep.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.settings.DualPaneFragment;
import app.ui.settings.SessionAssignmentPrefsFragment;
import app.util.InputUtils;
import app.util.Logger;

import com.lantarex.thinrep.android.R;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base for screens with a navigation drawer where each menu item maps to one content fragment
 * tagged "active_fragment". A temporary settings fragment can be shown instead; canGoBack marks
 * that state, and lastItemId is the item that back returns to.
 */
public abstract class DrawerActivity extends RepActivity {
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
	protected Toolbar toolbar;
	protected Menu menu;

    private boolean canGoBack = false;
    private int activeItemId;
    private int lastItemId;
    private MenuHandler handler = new MenuHandler(this);
    /**
     * Holds the visibility each item was last given through setItemVisible, in first-insertion
     * order. Putting an existing id again keeps its place, so "first visible" always follows the
     * order in which items were first registered.
     */
    private LinkedHashMap<Integer, Boolean> visibleItems = new LinkedHashMap<Integer, Boolean>();

    /**
     * Holds the activity weakly so a delayed message cannot keep a destroyed activity alive;
     * onDestroy also clears pending messages.
     */
    private static class MenuHandler extends Handler {
        private final WeakReference<DrawerActivity> activityRef;

        MenuHandler(DrawerActivity activity) {
            activityRef = new WeakReference<DrawerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DrawerActivity activity = activityRef.get();
            if(activity != null) {
                activity.scheduleItemSelection(false);
            }
        }
    }

    protected abstract int getLayoutResource();
    protected abstract int getMenuResource();

    protected abstract Fragment createFragment(int itemId);
    protected abstract boolean onMenuItemSelected(MenuItem item);
    protected abstract void onRootBackPressed();

    /**
     * Shows the first visible item in registration order; does nothing if none is visible.
     */
    protected void selectCheckedItem() {
        for(Map.Entry<Integer, Boolean> entry : visibleItems.entrySet()) {
            if(entry.getValue()) {
                switchFragment(entry.getKey());
                break;
            }
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Acts only in the temporary state. There lastItemId differs from the temporary activeItemId,
     * so switchFragment does not skip it.
     */
    protected boolean popBackStackFragment() {
        if(canGoBack) {
            switchFragment(lastItemId);
            return true;
        }

        return false;
    }

    /**
     * Acts only when the active item has been hidden. With delay, any pending request is dropped
     * and a new one fires after 1000 ms, so a burst of visibility changes causes one reselection.
     */
    protected void scheduleItemSelection(boolean delay) {
        if(activeItemId != 0 && !visibleItems.get(activeItemId)) {
            if(delay) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                selectCheckedItem();
            }
        }
    }

    /**
     * Draws count in a black circle in the top-right quarter of the menu icon. For a 48x48 px
     * icon: radius 12, centre (36, 12), text size 18, baseline at y 18.
     */
    public void setBadgeCount(int count) {
        if(count > 0) {
            // setup the badge icon
            Drawable hamburgerDrawable = getResources().getDrawable(R.drawable.ic_menu_white_24dp);

            Bitmap bitmap = Bitmap.createBitmap(hamburgerDrawable.getIntrinsicWidth(), hamburgerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            hamburgerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            hamburgerDrawable.draw(canvas);

            // circle radius
            int radius = canvas.getHeight() / 4;

            // positions
            int cx0 = canvas.getWidth() - (canvas.getWidth() / 4);
            int cy0 = canvas.getHeight() / 4;

            Paint fill = new Paint();
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(Color.BLACK);
            fill.setAntiAlias(true);

            Paint text = new Paint();
            text.setTextAlign(Paint.Align.CENTER);
            text.setStyle(Paint.Style.FILL);
            text.setColor(Color.WHITE);
            text.setTextSize(radius * 1.5f);
            text.setAntiAlias(true);

            canvas.drawCircle(canvas.getWidth() - (canvas.getWidth() / 4), canvas.getHeight() / 4, radius, fill);
            canvas.drawText(String.valueOf(count), cx0, cy0 * 1.5f, text);

            Drawable result = new BitmapDrawable(getResources(), bitmap);

            drawerToggle.setHomeAsUpIndicator(result);

            drawerToggle.setDrawerIndicatorEnabled(false); // disables the animated hamburger icon
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true); // enables the animated hamburger icon
        }
    }

    protected void switchFragment(int itemId) {
        drawerLayout.closeDrawers();

        // skip if itemId is already activeItemId
        if(activeItemId == itemId) {
            return;
        }

        // get the menu item and the fragment
        MenuItem item = menu.findItem(itemId);
        // If no fragment exists for the id, nothing changes: the active item, title and back state
        // stay as they were.
        Fragment fragment = createFragment(itemId);

        if(fragment == null) {
            Logger.warning(this, "No Fragment for MenuItem: " + item.getTitle());
            return;
        }

        // lastItemId changes only here, so it always holds the last regular item, never a
        // temporary one.
        lastItemId = itemId;
        activeItemId = itemId;
        item.setChecked(true);

        // update header title
        toolbar.setTitle(item.getTitle());

        // if we're in a temporary state remove the fragment so we can replace it
        if(canGoBack) {
            // The temporary fragment was added rather than swapped in, so it is removed first.
            // While canGoBack is true it is always a SessionAssignmentPrefsFragment.
            SessionAssignmentPrefsFragment prefs = (SessionAssignmentPrefsFragment) getSupportFragmentManager().findFragmentByTag("active_fragment");
            FragmentTransaction transact = getSupportFragmentManager().beginTransaction();
            transact.remove(prefs);
            transact.commit();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_content, fragment, "active_fragment"); // replaces the container contents
        transaction.commit();
        canGoBack = false;
    }

    /**
     * Shows the settings fragment for itemId without touching lastItemId, so back returns to the
     * item shown before. A second call with another id still returns to that same item.
     */
    protected void showTemporaryFragment(int itemId) {
        drawerLayout.closeDrawers();

        // skip if itemId is already activeItemId
        if(activeItemId == itemId) {
            return;
        }

        // temporary fragment to show
        Fragment prefs = new SessionAssignmentPrefsFragment();

        // the last item is kept so the back button can return to it
        activeItemId = itemId;

        // update header title
        toolbar.setTitle(menu.findItem(itemId).getTitle());

        Fragment toRemove = getSupportFragmentManager().findFragmentByTag("active_fragment");
        FragmentTransaction remove = getSupportFragmentManager().beginTransaction();
        remove.remove(toRemove);
        remove.commit();

        FragmentTransaction add = getSupportFragmentManager().beginTransaction();
        add.add(R.id.activity_content, prefs, "active_fragment");
        add.commit();

        canGoBack = true;
    }

    /**
     * Needs menu, so it is only usable after onCreate. Keeps visibleItems in step with the menu so
     * selectCheckedItem and scheduleItemSelection see the same state.
     */
    protected void setItemVisible(int itemId, boolean visible) {
        menu.findItem(itemId).setVisible(visible);
        visibleItems.put(itemId, visible);
    }

    /**
     * Picks the first visible item whose title equals title. Otherwise it falls back to the first
     * tracked item, visible or not; with no tracked items, -1 is passed on.
     */
    protected void selectItemByTitle(String title) {
        int itemId = -1;
        for(Map.Entry<Integer, Boolean> entry : visibleItems.entrySet()) {
            if(itemId == -1) itemId = entry.getKey();
            if(menu.findItem(entry.getKey()).getTitle().equals(title) && entry.getValue()) {
                switchFragment(entry.getKey());
                return;
            }
        }

        switchFragment(itemId);
    }

    /// Activity Events ///
    @Override
    public void onBackPressed() {
        // Back is consumed in this order: drawer, temporary fragment, dual pane detail, then the
        // subclass's root handler.
        if(drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else if(!popBackStackFragment()) {
            boolean consumed = false;

            // a dual pane fragment showing only its detail pane goes back to its list pane first
            Fragment activeFragment = getSupportFragmentManager().findFragmentByTag("active_fragment");
            if(activeFragment != null && activeFragment instanceof DualPaneFragment) {
                DualPaneFragment dualPaneFragment = (DualPaneFragment) activeFragment;
                if(!dualPaneFragment.isDualPane() && dualPaneFragment.isDetailPaneShown()) {
                    dualPaneFragment.showListPane();
                    consumed = true;
                }
            }

            if(!consumed) {
                onRootBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The status bar colour set next only takes effect while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));

        setContentView(getLayoutResource());

        // set up the drawer and the toolbar
        drawerLayout = findViewById(R.id.activity_drawer);
        toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        // Both overrides hide the soft keyboard from the focused view. The first does so only when
        // the view is a NavigationView.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open_desc, R.string.drawer_close_desc) {
            // hide the keyboard for the navigation drawer
            @Override
            public void onDrawerOpened(View drawer) {
                super.onDrawerOpened(drawer);
                if(drawer instanceof NavigationView) {
                    InputUtils.hideKeyboard(getCurrentFocus());
                }
            }

            // hide the keyboard
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                InputUtils.hideKeyboard(getCurrentFocus());
            }
        };

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        drawerLayout.addDrawerListener(drawerToggle);

        // action bar home button setup
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        NavigationView navView = findViewById(R.id.activity_nav_view);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return onMenuItemSelected(item);
            }
        });
        navView.inflateMenu(getMenuResource());

        // menu is set only from here on; setItemVisible, switchFragment and selectItemByTitle
        // depend on it.
        menu = navView.getMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed reselection so it cannot run after destruction.
        handler.removeMessages(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(drawerToggle.onOptionsItemSelected(item)) {
            InputUtils.hideKeyboard(getCurrentFocus());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();

        // Restores the ids saved in onSaveInstanceState. The toolbar is a new view, so its title
        // is set again from the active item.
        if(savedInstanceState != null)  {
            canGoBack = savedInstanceState.getBoolean("can_back");
            activeItemId = savedInstanceState.getInt("active_fragment");
            lastItemId = savedInstanceState.getInt("last_fragment");

            toolbar.setTitle(menu.findItem(activeItemId).getTitle());
        } else {
            // On first launch, items must already be marked visible through setItemVisible, or
            // nothing is shown.
            selectCheckedItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // update the models
        getServer().getSessionModel().getGroups().changedEvent.fire();
        getServer().getSessionModel().getDefaultGroup().changedEvent.fire();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onPostCreate.
        outState.putBoolean("can_back", canGoBack);
        outState.putInt("active_fragment", activeItemId);
        outState.putInt("last_fragment", lastItemId);
    }
}
