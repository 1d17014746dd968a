/*
 * main forwards its arguments through a system property into one JUnit run of run(), since the
 * runner cannot pass them in directly. run restores the saved preferences, applies the options,
 * starts MainActivity, prints its views and saves a PNG, taps views in order, then pauses and
 * stops the activity and runs each service started along the way. After every step report prints
 * what the app asked of the system since the last report, keeping counters or consuming queues so
 * each item is printed once. The preferences are copied back to target/device at the end, so the
 * next run continues from them. install, runUntilStopped and settle are static so the tests reuse
 * them.
 */
package com.privinex.homee.themepack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches MainActivity as the launcher icon does, with Robolectric as its host, and
 * plays the device's part. Not a test (surefire does not run it); see the README for its options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Upper bound for runUntilStopped; a service that has not stopped itself by then is reported
     * as still running.
     */
    private static final long SERVICE_WAIT_MILLIS = 30000;
    /** The device keeps the app's preferences here from one start to the next. */
    private static final File DEVICE_PREFS = new File("target/device/default_preferences.xml");
    private static final File SCREEN_PNG = new File("target/screen.png");

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Joined with newlines and split again in run, so an argument that itself holds a newline
        // would become two.
        System.setProperty("start.args", String.join("\n", args));
        // runClasses runs Start's one @Test, run(), under RobolectricTestRunner in this JVM.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread never ends on its own, so the start ends the JVM itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Installs a package with a launcher activity and an activity for ACTION_SEND text/plain. */
    static void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Tests rely on these component names: packageName + ".MainActivity" for the launcher and
        // packageName + ".ShareActivity" for sharing.
        addActivity(new ComponentName(packageName, packageName + ".MainActivity"),
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        addActivity(new ComponentName(packageName, packageName + ".ShareActivity"),
                Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "text/plain");
    }

    /**
     * Registers the component if absent, then attaches a filter with one action, one category and,
     * when type is not null, one MIME type.
     */
    private static void addActivity(ComponentName component, String action, String category, String type)
            throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (type != null) {
            filter.addDataType(type);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private Application mApp;
    private ShadowApplication mShadowApp;
    /**
     * This counter and the next two are indices into Robolectric's lists of broadcasts, toasts and
     * dialogs, which only grow; report prints from them onward and advances them.
     */
    private int mBroadcastsSeen;
    private int mToastsSeen;
    private int mDialogsSeen;
    /**
     * The newest shown dialog; taps look up ids in it first, and report clears it once it stops
     * showing.
     */
    private Dialog mOpenDialog;
    /**
     * Keeps "finish" from being printed again on later reports.
     */
    private boolean mFinishSeen;
    /**
     * Filled by report; the services run only after the activity has been paused and stopped.
     */
    private final List<Intent> mServices = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to stdout, interleaved with the session's own lines.
        ShadowLog.stream = System.out;
        mApp = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mApp);
        // Default SharedPreferences live in shared_prefs/<package>_preferences.xml under the data
        // dir; the copy runs before MainActivity is built so the app reads the earlier run's
        // values.
        File prefs = new File(mApp.getDataDir(), "shared_prefs/" + mApp.getPackageName() + "_preferences.xml");
        if (DEVICE_PREFS.exists()) {
            prefs.getParentFile().mkdirs();
            Files.copy(DEVICE_PREFS.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        List<String> taps = new ArrayList<>();
        // The default "" covers a run outside main; it splits into one empty string, which the
        // isEmpty check below skips.
        for (String arg : System.getProperty("start.args", "").split("\n")) {
            // indexOf gives -1 when there is no '=', so substring(0) keeps the whole argument;
            // "--locale=ja-JP" gives "ja-JP".
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.startsWith("--installed=")) {
                for (String packageName : value.split(",")) {
                    install(packageName);
                }
            } else if (arg.startsWith("--locale=")) {
                Locale.setDefault(Locale.forLanguageTag(value));
            } else if (arg.startsWith("--referrer=")) {
                System.out.println("> INSTALL_REFERRER broadcast, referrer=" + value);
                mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                        .setPackage(mApp.getPackageName()).putExtra("referrer", value));
                // Lets the receiver handle the broadcast before MainActivity starts.
                settle();
            } else if (arg.startsWith("--tap=")) {
                // Taps are only collected here and run after the first screen has been printed.
                taps.addAll(Arrays.asList(value.split(",")));
            } else if (!arg.isEmpty()) {
                throw new IllegalArgumentException("unknown option " + arg);
            }
        }

        System.out.println("> start MainActivity (locale " + Locale.getDefault().toLanguageTag() + ")");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        System.out.println("screen:");
        View decor = activity.getWindow().getDecorView();
        printViews(decor);
        savePng(decor);
        report(activity);

        for (String tap : taps) {
            // Once the activity is finishing any remaining taps are skipped.
            if (activity.isFinishing()) {
                break;
            }
            System.out.println("> tap " + tap);
            View view = null;
            // A dialog has its own window, so its views are searched first, then the activity's.
            if (mOpenDialog != null) {
                view = mOpenDialog.findViewById(idOf(tap));
            }
            if (view == null) {
                view = activity.findViewById(idOf(tap));
            }
            if (view == null) {
                throw new IllegalArgumentException("no view " + tap + " on screen");
            }
            view.performClick();
            settle();
            report(activity);
        }

        System.out.println("> the app leaves its screen: pause, stop");
        controller.pause().stop();
        // Destroyed only when finishing, matching how a device ends a finished activity but keeps
        // a merely stopped one.
        if (activity.isFinishing()) {
            controller.destroy();
        }
        report(activity);
        for (Intent intent : mServices) {
            runService(intent);
        }
        // Robolectric only records the kill, so the run continues to print the preferences.
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("process killed");
        }
        System.out.println("stored preferences: "
                + PreferenceManager.getDefaultSharedPreferences(mApp).getAll());
        // Copied back only when the app has written preferences, so a run that stores nothing
        // leaves the saved file as it was.
        if (prefs.exists()) {
            DEVICE_PREFS.getParentFile().mkdirs();
            Files.copy(prefs.toPath(), DEVICE_PREFS.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        System.out.println("> run service " + intent.getComponent().getClassName());
        Class<? extends Service> serviceClass =
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, intent).create();
        System.out.println(runUntilStopped(service)
                ? "service stopped itself" : "service still running after " + SERVICE_WAIT_MILLIS + " ms");
        // Destroyed whether or not the service stopped itself within the wait.
        service.destroy();
    }

    /** Starts the service and runs the main thread until it stops itself; false if it never does. */
    static boolean runUntilStopped(ServiceController<? extends Service> service) throws InterruptedException {
        // Delivers the intent with flags 0 and start id 1.
        service.startCommand(0, 1);
        long end = System.currentTimeMillis() + SERVICE_WAIT_MILLIS;
        // Each settle takes at least about 500 ms, so the deadline is checked between rounds and
        // can be overrun by up to one round.
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            settle();
        }
        return shadowOf(service.get()).isStoppedBySelf();
    }

    private int idOf(String name) {
        // A full name such as android:id/button1 is resolved as given; a bare name like ok_button
        // is looked up as an id in the app's package. getIdentifier returns 0 when nothing
        // matches.
        int id = name.contains(":")
                ? mApp.getResources().getIdentifier(name, null, null)
                : mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** Runs the main thread's queue while the app's log sends finish on their own threads. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idle and a 50 ms sleep give background threads such as LogSender's about
        // 500 ms to post results; the final idle runs anything posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what the app asked of the system since the last report. */
    private void report(MainActivity activity) {
        Intent started;
        // getNextStartedActivity removes what it returns, so each started activity is printed once
        // without a counter; started services below work the same way.
        while ((started = mShadowApp.getNextStartedActivity()) != null) {
            System.out.println("activity started: " + describe(started));
        }
        List<Intent> broadcasts = mShadowApp.getBroadcastIntents();
        for (; mBroadcastsSeen < broadcasts.size(); mBroadcastsSeen++) {
            System.out.println("broadcast sent: " + describe(broadcasts.get(mBroadcastsSeen)));
        }
        Intent service;
        while ((service = mShadowApp.getNextStartedService()) != null) {
            System.out.println("service started: " + describe(service));
            mServices.add(service);
        }
        for (; mToastsSeen < mShadowApp.getShownToasts().size(); mToastsSeen++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Runs before new dialogs are scanned, so a dialog closed by the last tap is reported and
        // dropped, and a newly shown one then replaces it.
        if (mOpenDialog != null && !mOpenDialog.isShowing()) {
            System.out.println("dialog closed");
            mOpenDialog = null;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; mDialogsSeen < dialogs.size(); mDialogsSeen++) {
            // When several dialogs appeared since the last report, the last of them is the one
            // left open for taps.
            mOpenDialog = dialogs.get(mDialogsSeen);
            if (mOpenDialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) mOpenDialog);
                System.out.println("dialog: " + alert.getTitle() + " / " + alert.getMessage());
            }
            printViews(mOpenDialog.getWindow().getDecorView());
        }
        if (activity.isFinishing() && !mFinishSeen) {
            System.out.println("finish");
            mFinishSeen = true;
        }
    }

    /**
     * Builds one line per intent: action, then data, type, categories, component (or package when
     * there is none), flags and extras; an Intent extra such as a chooser's EXTRA_INTENT is
     * described recursively inside brackets.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        text.append("action=").append(intent.getAction());
        if (intent.getDataString() != null) {
            text.append(" data=").append(intent.getDataString());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getCategories() != null) {
            text.append(" categories=").append(intent.getCategories());
        }
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().flattenToShortString());
        } else if (intent.getPackage() != null) {
            text.append(" package=").append(intent.getPackage());
        }
        // Printed in hex; FLAG_ACTIVITY_NEW_TASK (0x10000000) with FLAG_GRANT_READ_URI_PERMISSION
        // (0x1) shows as flags=0x10000001.
        text.append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    /**
     * Views with an id print as resource name, class and any text; text views without an id print
     * their text indented further. Every child is visited, but only shown views print.
     */
    private void printViews(View view) {
        if (view.getId() != View.NO_ID && view.isShown()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  " + mApp.getResources().getResourceName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ")" + text);
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println("    \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        }
    }

    private static void savePng(View view) throws Exception {
        // The view must already be laid out; createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREEN_PNG.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(SCREEN_PNG)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to " + SCREEN_PNG);
    }
}
