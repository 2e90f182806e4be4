/*
 * Drives the app under Robolectric by acting as the system. It keeps a stack of Screen records
 * over ActivityControllers, plus one ServiceController per service class. Every user action ends
 * in step(), which drains the services and activities the shadow application has queued, idles the
 * main looper, calls computeScroll through the windows, drains again, and sleeps so the app's
 * threads make progress. waitUntil and settle repeat step against wall-clock deadlines. View
 * lookups search windows(): dialogs first, then the front activity.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.client.core.BaseServer;
import app.client.core.ClientApplication;
import app.client.core.ClientService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.Appliance;
import standin.Certificates;
import standin.DataFile;

/**
 * Runs the app under Robolectric against the stand-in appliance, playing the system's part: it
 * launches the manifest's launcher activity through the real Application, creates the services the
 * app starts, starts the activities it asks for (and finishes the ones that finish), and lets the
 * main looper run in step with the clock while the app's own threads (connect, reader, host check)
 * work; with ShadowSoftKeyboard it lays the window out again when the app shows or hides the soft
 * keyboard. Use it from a test class run with {@code @RunWith(RobolectricTestRunner.class)} and
 * {@code @Config(shadows = ShadowSslSocketFactory.class)}; the JVM trusts the stand-in's
 * certificate by its trust store setting (surefire's argLine, the start command).
 * <pre>
 * AppHarness app = new AppHarness();
 * app.startAppliance();                      // stubs/appliance.txt on a free port
 * app.launch();                              // the login screen
 * app.logIn(app.getAppliance().getHost(), "alice", "secret");
 * assertTrue(app.screen().contains("General Queue"));
 * app.stop();
 * </pre>
 */
public class AppHarness {
    /** The data file the README names. */
    public static final Path DATA_FILE = Paths.get("stubs/appliance.txt");
    /** How long one step lets the main looper's clock advance (and the real clock pass). */
    private static final long STEP_MILLIS = 20;

    /**
     * The flags record the last lifecycle state each controller was driven to. end, bringBack and
     * leave check them so that pause, stop and restart are each called only once per change.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /**
     * This stays null until a startAppliance call. logInToMainScreen and logInWithInviteKey read
     * it without checking, so a start must come first.
     */
    private Appliance appliance;
    /**
     * The last element is the activity in front.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * A service class is created only once; later starts of that class reuse its controller and
     * only deliver startCommand.
     */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final List<Intent> otherIntents = new ArrayList<>();
    /**
     * Written from the dying thread under its own lock.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    /**
     * Applied to the RestrictionsManager on every launch; the default is an empty Bundle.
     */
    private Bundle restrictions = new Bundle();
    /**
     * Shared by all services and incremented before use, so the first startCommand gets id 1 and
     * every later one gets a fresh id.
     */
    private int startId;

    /** The stand-in's certificate exists before this JVM's first TLS connection (the JVM trusts it by setting). */
    public AppHarness() {
        // A spinner tells its listener of a new choice once it is laid out, as on a device
        // (Robolectric's default also tells it at once, inside setSelection, without the row view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // A failure to create the certificate becomes an unchecked exception, so the harness
            // cannot be built without it.
            Certificates.ensure();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the stand-in ----

    /** Starts the stand-in with stubs/appliance.txt on a free loopback port. */
    public Appliance startAppliance() throws IOException {
        // Port 0 lets the Appliance pick a free port.
        return startAppliance(0, DATA_FILE);
    }

    public Appliance startAppliance(int port, Path dataFile) throws IOException {
        appliance = Appliance.start(port, dataFile);
        return appliance;
    }

    /** Starts the stand-in with data given in code. */
    public Appliance startAppliance(DataFile data) throws IOException {
        appliance = new Appliance(data);
        appliance.start(0);
        return appliance;
    }

    public Appliance getAppliance() {
        return appliance;
    }

    // ---- the app ----

    /** The app's log (android.util.Log) goes to this file instead of nowhere. */
    public void logTo(File file) throws IOException {
        // Missing parent directories are created, and the stream flushes on every line, so the log
        // is complete even if a test dies.
        file.getParentFile().mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(file), true);
    }

    /** The managed configuration the app reads (a device gives an empty Bundle when none is set). */
    public void setRestrictions(Bundle restrictions) {
        this.restrictions = restrictions;
    }

    /** Launches the manifest's launcher activity and waits for its login form. */
    public Activity launch() {
        // Builds the same intent the launcher sends and restricts it to this app's package, so
        // only one of its own activities can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        if (launcher == null) {
            throw new AssertionError("The manifest names no launcher activity");
        }
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // NEW_TASK alone does not count as clearing in startActivity; that needs CLEAR_TASK as
        // well, so this launch simply pushes onto the stack.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launch(main);
    }

    /** Launches the activity the intent names (a deep link, a notification ...) as the system would. */
    public Activity launch(Intent intent) {
        // The restrictions are set before the process reset and the first activity, so the app
        // reads them when it first starts.
        shadowOf((RestrictionsManager) app().getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        resetProcess();
        startActivity(intent);
        // The wait ends once the login form shows without the splash, or once the front is no
        // longer a BaseLoginActivity, which includes an empty stack. The result is ignored: after
        // 10 s, the current activity is returned anyway.
        waitUntil(10000, () -> isShown("login_fragment_container") && !isShown("login_splash") || !(current() instanceof com.lantarex.android.ui.base.BaseLoginActivity));
        return current();
    }

    /**
     * A new process for each launch: Robolectric keeps static fields between tests, so the service
     * instance of an earlier test would look alive.
     */
    private void resetProcess() {
        try {
            // Clears the static field that ClientService.getInstance serves, so application() and
            // server() return null until a new service is created.
            Field instance = ClientService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity in front, or null. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        // isInstance is false for null, so an empty stack also yields null.
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** The app's client application (RepController), once its service runs. */
    public ClientApplication<?> application() {
        ClientService<?> service = ClientService.getInstance();
        // Null until followStarts has created the service.
        return service == null ? null : service.getApp();
    }

    /** The connected server, or null. */
    public BaseServer<?> server() {
        ClientApplication<?> application = application();
        return application == null ? null : application.getServer();
    }

    /** Intents the app started that no activity of its own answers (a browser, the store ...). */
    public List<Intent> otherIntents() {
        return otherIntents;
    }

    /** Exceptions that ended one of the app's own threads. */
    public List<Throwable> crashes() {
        return crashes;
    }

    // ---- time ----

    /** One step: started services and activities are run, the main looper's clock moves on. */
    public void step() {
        // The keyboard change is applied first. Starts are then drained before the looper runs, so
        // intents sent by the test's own action are handled within this step.
        followSoftKeyboard();
        followStarts();
        // Advances the main looper's clock by 20 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        for (View window : windows()) {
            animate(window);
        }
        // Drained a second time because the looper's tasks can start further activities or
        // services.
        followStarts();
        try {
            // The real sleep gives the app's own threads, such as connect and reader, time to run;
            // an interrupt is restored, not swallowed.
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * What a drawn frame does for views that scroll or slide (a drawer opening, a list flung):
     * computeScroll, which Robolectric's windows, never drawn, do not call.
     */
    private static void animate(View view) {
        // Called depth-first on every view, so scrollers anywhere in the tree move a frame's worth
        // per step.
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                animate(group.getChildAt(i));
            }
        }
    }

    /** Steps until the condition holds or the time is up; returns the condition. */
    public boolean waitUntil(long timeoutMillis, BooleanSupplier condition) {
        // At least one step always runs, even with a timeout of 0, and the condition is tested
        // after each step. With 100 ms, each step sleeps 20 ms, so there are about five tries.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /** Steps for a while (lets messages arrive and the screen settle). */
    public void settle(long millis) {
        // With 0 or fewer millis, no step runs at all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Whether the soft keyboard was shown at the last step. */
    private boolean softKeyboardShown;

    /**
     * Plays the soft keyboard: when the app shows or hides it, the window in front is laid out again,
     * as the system does when the keyboard covers it (see ShadowSoftKeyboard).
     */
    private void followSoftKeyboard() {
        Activity activity = current();
        boolean shown = ShadowSoftKeyboard.isShown();
        // Layout is requested only on a change of state. The flag is updated even with no activity
        // in front, so a change made then is not replayed later.
        if (activity != null && shown != softKeyboardShown) {
            activity.getWindow().getDecorView().requestLayout();
        }
        softKeyboardShown = shown;
    }

    private void followStarts() {
        Intent intent;
        // Services are drained before activities; finishFinished then runs in the same pass, so an
        // activity that finished during creation leaves the stack in this step.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        finishFinished();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        Class<?> type = classOf(intent.getComponent());
        ServiceController controller = services.get(type);
        if (controller == null) {
            // create runs only the first time a class is started; every start, the first included,
            // then gets startCommand below.
            controller = Robolectric.buildService((Class) type, intent).create();
            services.put(type, controller);
            catchCrashes();
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Threads of the app whose exceptions nobody catches are reported here too. */
    private void catchCrashes() {
        // The handler present at this moment is wrapped, and crashes are still passed on to it
        // after being recorded and printed.
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                synchronized (crashes) {
                    crashes.add(error);
                }
                System.err.println("App thread " + thread.getName() + " ended by " + error);
                error.printStackTrace();
                if (appHandler != null) {
                    appHandler.uncaughtException(thread, error);
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // An explicit intent for another package is only recorded, never started.
        if (component != null && !component.getPackageName().equals(app().getPackageName())) {
            otherIntents.add(intent);
            return;
        }
        if (component == null) {
            // matched as the system does, with the content provider's type when the intent names none
            Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app()));
            // An implicit intent goes to the app only when the best match is one of its own
            // activities; otherwise it is recorded.
            ResolveInfo info = app().getPackageManager().resolveActivity(typed, 0);
            if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
                otherIntents.add(intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(component);
        int flags = intent.getFlags();
        Screen existing = null;
        // The loop keeps the last match, so existing is the topmost instance of that class.
        for (Screen screen : stack) {
            if (screen.controller.get().getClass() == type) {
                existing = screen;
            }
        }
        // A task is cleared only when both CLEAR_TASK and NEW_TASK are set, as on Android.
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        // An instance is reused when CLEAR_TOP or SINGLE_TOP is set, or when the manifest gives a
        // launch mode other than standard. For example, with A, B, C on the stack and a CLEAR_TOP
        // intent for B, C is ended, and B is paused, handed the intent, and resumed.
        boolean reuse = existing != null && !clearTask
                && ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0 || launchMode(component) != ActivityInfo.LAUNCH_MULTIPLE);
        if (reuse) {
            while (stack.get(stack.size() - 1) != existing) {
                end(stack.remove(stack.size() - 1));
            }
            // The activity is paused before newIntent, because Android delivers onNewIntent to a
            // paused activity.
            if (existing.resumed) {
                existing.controller.pause();
                existing.resumed = false;
            }
            existing.controller.newIntent(intent);
            bringBack(existing);
            return;
        }
        Screen previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The old front is paused before the new activity is created, but stopped only after the
        // new one is set up, matching the system's order.
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Screen next = new Screen(Robolectric.buildActivity((Class) type, intent));
        stack.add(next);
        // setup drives the new activity through create, start and resume to visible, which is why
        // resumed is set directly afterwards.
        next.controller.setup();
        next.resumed = true;
        if (clearTask) {
            // Iterates over a copy, because screens are removed from stack inside the loop.
            for (Screen screen : new ArrayList<>(stack)) {
                if (screen != next) {
                    stack.remove(screen);
                    end(screen);
                }
            }
        } else if (previous != null && !previous.stopped) {
            previous.controller.stop();
            previous.stopped = true;
        }
    }

    private int launchMode(ComponentName component) {
        for (ActivityInfo info : packageActivities()) {
            if (info.name.equals(component.getClassName())) {
                return info.launchMode;
            }
        }
        // An activity the manifest does not list counts as standard.
        return ActivityInfo.LAUNCH_MULTIPLE;
    }

    private ActivityInfo[] packageActivities() {
        try {
            ActivityInfo[] activities = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities;
            // The activities array is null when the package declares none.
            return activities == null ? new ActivityInfo[0] : activities;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return new ActivityInfo[0];
        }
    }

    /** Pauses, stops and destroys the activities that finished; the one below comes back. */
    private void finishFinished() {
        for (Screen screen : new ArrayList<>(stack)) {
            if (screen.controller.get().isFinishing()) {
                // wasTop is read before removal; only when the top screen finishes does the one
                // beneath restart and resume.
                boolean wasTop = stack.get(stack.size() - 1) == screen;
                stack.remove(screen);
                end(screen);
                if (wasTop && !stack.isEmpty()) {
                    bringBack(stack.get(stack.size() - 1));
                }
            }
        }
    }

    private void bringBack(Screen screen) {
        // restart is called only from the stopped state, and resume plus visible only when not
        // already resumed.
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (!screen.resumed) {
            screen.controller.resume().visible();
            screen.resumed = true;
        }
    }

    private void end(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        // Pause and stop are skipped when already done, while destroy always runs, so a screen
        // must not be passed to end twice.
        if (!screen.stopped) {
            screen.controller.stop();
            screen.stopped = true;
        }
        screen.controller.destroy();
    }

    private static Class<?> classOf(ComponentName component) {
        try {
            // The class is initialised as it loads; an unknown name becomes an
            // IllegalArgumentException that names the component.
            return Class.forName(component.getClassName(), true, AppHarness.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No class for " + component, e);
        }
    }

    /** The user comes back to the app: the activity in front restarts and resumes. */
    public void comeBack() {
        // There must be an activity on the stack.
        bringBack(stack.get(stack.size() - 1));
        step();
    }

    /** The user answers the system's dialog for the permissions the app asked for last with "Allow"; false if it asked for none. */
    public boolean allowRequestedPermissions() {
        // Reads the front activity's last permission request; a request that was already answered
        // is returned again if nothing newer exists.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        // Grants every requested permission in the shadow application, then delivers an
        // all-granted result directly to the activity.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_GRANTED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        step();
        return true;
    }

    // ---- the system's part: Home, notifications, turning the device ----

    /** The user goes Home: the activity in front pauses and stops; the app's service runs on. */
    public void leave() {
        // With nothing on the stack, this only steps.
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.resumed) {
                top.controller.pause();
                top.resumed = false;
            }
            if (!top.stopped) {
                top.controller.stop();
                top.stopped = true;
            }
        }
        step();
    }

    /** The system ends the app's activities in the background; its service (and connection) stays. */
    public void endActivities() {
        // Activities are ended from the top down, like the system's teardown; services are left
        // untouched.
        for (int i = stack.size() - 1; i >= 0; i--) {
            end(stack.get(i));
        }
        stack.clear();
        step();
    }

    /**
     * The system ends the activity in front while the user is away, and the user comes back to it: a
     * new instance made from its saved state, without the retained fragments of a configuration change.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void recreate() {
        // leave runs first, so the old instance is paused and stopped before its state is saved.
        leave();
        Screen old = stack.remove(stack.size() - 1);
        Bundle saved = new Bundle();
        old.controller.saveInstanceState(saved).destroy();
        // The new instance gets the same class and intent. Only the saved Bundle carries over,
        // because the old one was destroyed rather than put through a configuration change.
        Screen next = new Screen(Robolectric.buildActivity((Class) old.controller.get().getClass(), old.controller.getIntent()));
        stack.add(next);
        next.controller.setup(saved);
        next.resumed = true;
        step();
    }

    /** The user taps a notification or one of its actions: the system sends its PendingIntent. */
    public void open(PendingIntent pending) {
        // The saved intent goes through the same routing as the app's own starts, so intents for
        // other apps end up in otherIntents.
        startActivity(shadowOf(pending).getSavedIntent());
        step();
    }

    /**
     * Turns the device between portrait and landscape: the activity in front is recreated with its
     * saved state, as the system does on a configuration change.
     */
    public void rotate() {
        boolean landscape = app().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // A '+' qualifier changes only the orientation and keeps the rest of the configuration.
        RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
        // The configuration change is applied only to the front activity.
        stack.get(stack.size() - 1).controller.configurationChange().visible();
        step();
    }

    // ---- the screen ----

    /** The screen in front as text (see ScreenText). */
    public String screen() {
        return ScreenText.of(current());
    }

    /** The windows in front, the top one first: the dialogs showing, then the activity's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        List<Dialog> dialogs = ScreenText.shownDialogs();
        // Walks the dialog list from its end, so the last dialog in shownDialogs is searched
        // first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            windows.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (current() != null) {
            windows.add(current().getWindow().getDecorView());
        }
        return windows;
    }

    /** True when a dialog is showing. */
    public boolean dialogShown() {
        return !ScreenText.shownDialogs().isEmpty();
    }

    /** The text of the dialogs showing. */
    public String dialogText() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ScreenText.shownDialogs()) {
            text.append(ScreenText.of(dialog.getWindow().getDecorView()));
        }
        return text.toString();
    }

    /** The view with this id name (R.id.name) in the windows in front, or null. */
    public View find(String idName) {
        // The app's ids are tried first, then android ids. An unknown name throws, while a known
        // id with no view returns null.
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("No id " + idName);
        }
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** True when the view is there and it and its parents are visible. */
    public boolean isShown(String idName) {
        View view = find(idName);
        return view != null && view.isShown();
    }

    /** Types into a text field as a user would: focus, then the text replaces what was there. */
    public EditText type(String idName, String text) {
        View view = find(idName);
        // Only a visible, enabled EditText is accepted; otherwise the failure message includes the
        // screen text.
        if (!(view instanceof EditText) || !view.isShown() || !view.isEnabled()) {
            throw new AssertionError("No text field " + idName + " to type into:\n" + screen());
        }
        EditText edit = (EditText) view;
        edit.requestFocus();
        edit.setText(text);
        step();
        return edit;
    }

    /** Taps the view with this id name. */
    public void click(String idName) {
        View view = find(idName);
        if (view == null || !view.isShown() || !view.isEnabled()) {
            throw new AssertionError("Nothing to tap at " + idName + ":\n" + screen());
        }
        view.performClick();
        step();
    }

    /** Picks the choice with this label in the spinner with this id name, as a user does from its list. */
    public void choose(String idName, String label) {
        View view = find(idName);
        // Items are compared by their String.valueOf text. setSelection then reaches the listener
        // during step's layout, because of the property set in the constructor.
        if (view instanceof android.widget.Spinner && view.isShown() && view.isEnabled()) {
            android.widget.Spinner spinner = (android.widget.Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                    step();
                    return;
                }
            }
        }
        throw new AssertionError("No choice \"" + label + "\" at " + idName + ":\n" + screen());
    }

    /** Taps the visible text (a button, a list row ...), topmost window first. */
    public void clickText(String label) {
        for (View window : windows()) {
            // Only an enabled TextView matches here. The tap goes to its nearest clickable
            // ancestor, or to the root when none of them is clickable.
            View view = findText(window, label, true);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                step();
                return;
            }
        }
        throw new AssertionError("No \"" + label + "\" to tap:\n" + screen());
    }

    /** Taps the list row that shows this text, topmost window first, as a finger on the row does (the list's item click). */
    public void tapRow(String label) {
        View row = findText(label);
        // Climbs until the view's parent is an AdapterView; that view is the row whose position is
        // asked for.
        while (row != null && !(row.getParent() instanceof AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null) {
            throw new AssertionError("No row \"" + label + "\" to tap:\n" + screen());
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // settle, not a single step, gives the item click 200 ms to take effect.
        settle(200);
    }

    /** The visible view that shows exactly this text in the windows in front, topmost first, or null. */
    public View findText(String label) {
        for (View window : windows()) {
            View view = findText(window, label);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The visible view in view's tree that shows exactly this text, or null. */
    public static View findText(View view, String label) {
        return findText(view, label, false);
    }

    private static View findText(View view, String label, boolean enabled) {
        // A view that is not VISIBLE prunes its whole subtree, so a match found this way also has
        // visible ancestors within the tree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the text's characters, so styled text still matches. The enabled
        // flag checks only the matching view itself.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && (view.isEnabled() || !enabled)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), label, enabled);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the login, as a user does it ----

    /** Types the host and waits for the host check's answer (the form, or an error). */
    public void enterHost(String host) {
        type("login_host_checker_edit_text", host);
        // Waits up to 20 s for the progress bar to go, and then for either the submit button or an
        // error to appear.
        waitUntil(20000, () -> !isShown("login_host_checker_progress_bar") && (isShown("login_submit") || hostError() != null));
    }

    /** The host check's error text, or null. */
    public String hostError() {
        View layout = find("login_host_checker_edit_layout");
        // The error is read only when the layout is a TextInputLayout; anything else gives null.
        CharSequence error = layout instanceof com.google.android.material.textfield.TextInputLayout
                ? ((com.google.android.material.textfield.TextInputLayout) layout).getError() : null;
        return error == null ? null : error.toString();
    }

    /** Types user and password and taps the submit button; waits for the next screen or a message. */
    public void submitPassword(String user, String password) {
        type("login_user_edit_text", user);
        type("login_pass_edit_text", password);
        submitLogin();
    }

    /** Taps the login form's submit button; waits for the next screen or a message. */
    public void submitLogin() {
        click("login_submit");
        final String authenticating = app().getString(com.lantarex.thinrep.android.R.string.authenticating);
        // The wait ends when the login activity leaves the front, or when a dialog shows that is
        // not the authenticating one. The extra 300 ms lets the next screen finish settling.
        waitUntil(30000, () -> !(current() instanceof com.lantarex.android.ui.base.BaseLoginActivity)
                || dialogShown() && !dialogText().contains(authenticating));
        settle(300);
    }

    /** The whole login: host, then user and password. */
    public void logIn(String host, String user, String password) {
        enterHost(host);
        submitPassword(user, password);
    }

    /** Launches the app and logs in to the stand-in with user and password; the main screen reached, or null. */
    public com.lantarex.android.rep.ui.activities.MainActivity logInToMainScreen(String user, String password) {
        launch();
        logIn(appliance.getHost(), user, password);
        // Null when the login ends anywhere other than MainActivity.
        return current(com.lantarex.android.rep.ui.activities.MainActivity.class);
    }

    /**
     * Launches the app and logs in to the stand-in with an invite key (the way in "Invite key"); the
     * caller waits for what follows (the session the key lets the rep into).
     */
    public void logInWithInviteKey(String key) {
        launch();
        enterHost(appliance.getHost());
        choose("login_option_spinner", "Invite key");
        type("login_invite_key_edit", key);
        click("login_submit");
    }

    // ---- the end ----

    /** Logs the app out (if it is in), then stops the stand-in and ends the activities and services. */
    public void stop() {
        // The app is stopped before the Appliance, so the disconnect can still reach a running
        // server.
        stopApp();
        if (appliance != null) {
            appliance.stop();
        }
    }

    /** Logs the app out (if it is in) and ends its activities and services; the stand-in keeps running (for a next start). */
    public void stopApp() {
        BaseServer<?> server = server();
        if (server != null && server.isConnected()) {
            // The server is held in a local, so the lambda keeps testing the same connection for
            // up to 5 s.
            server.disconnect();
            waitUntil(5000, () -> !server.isConnected());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            end(stack.get(i));
        }
        stack.clear();
        // Services are destroyed only after all activities have ended.
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // Clears the service instance, so a later launch starts as a new process.
        resetProcess();
    }
}
