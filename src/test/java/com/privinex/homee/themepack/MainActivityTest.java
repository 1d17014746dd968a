/*
 * Checks MainActivity's two screens under Robolectric: without the launcher package installed it
 * shows an install prompt, and with it the theme screen with preview, buttons, recommendation and
 * share row. start installs fake packages through Start.install and then builds and sets up a new
 * activity; one test may call it several times, and packages installed by earlier calls stay
 * installed while mActivity points at the newest activity. tap clicks a view, drains the main
 * looper and returns the next activity intent the app started, or null if none. Assertions compare
 * exact data strings, components, extras and flags of the intents the app sends.
 */
package com.privinex.homee.themepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.homee.themepack.ribbon_heart.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCHER = "com.privinex.launcher2";
    private static final String PACKAGE = "com.privinex.homee.themepack.ribbon_heart";
    /**
     * The Play Store link with its referrer; the Twitter, Facebook, LINE and chooser tests expect
     * it as the shared text.
     */
    private static final String SHARE_URL =
            "https://play.google.com/store/apps/details?id=" + PACKAGE + "&referrer=homee_thshare";

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    private MainActivity start(String... installed) throws Exception {
        for (String packageName : installed) {
            Start.install(packageName);
        }
        // setup takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        return mActivity;
    }

    /** Taps a view and returns the activity that the app started, if any. */
    private Intent tap(int id) {
        mActivity.findViewById(id).performClick();
        // Click handlers may post work to the main looper; idling runs it before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutLauncherTheInstallPromptShowsItsMessageInLines() throws Exception {
        start();
        String message = ((TextView) mActivity.findViewById(R.id.not_homee_message)).getText().toString();
        // The prompt text must split into exactly three lines on "\n".
        assertEquals(3, message.split("\n").length);
        // A null lookup shows the theme screen's layout was not inflated.
        assertNull(mActivity.findViewById(R.id.themepack_screenshot));
    }

    @Test
    public void okOpensTheLauncherStorePageFinishesAndReportsTheClick() throws Exception {
        start();
        Intent store = tap(R.id.ok_button);
        assertEquals("market://details?id=" + LAUNCHER + "&referrer=themepack/" + PACKAGE, store.getDataString());
        assertTrue(mActivity.isFinishing());
        // The service intent is looked up only after pause.
        mController.pause();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FinishingLogService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra(FinishingLogService.INTENT_EXTRA_SELF_FINISHED, false));
        assertTrue(service.getBooleanExtra(FinishingLogService.INTENT_EXTRA_CLICK_HOMEE_PLAY, false));
    }

    @Test
    public void withLauncherTheMainScreenShowsPreviewButtonsAndShareRow() throws Exception {
        start(LAUNCHER);
        for (int id : new int[] {R.id.themepack_screenshot, R.id.btn_theme_apply, R.id.btn_review,
                R.id.themepack_other_theme_layout, R.id.themepack_icon_layout, R.id.themepack_widgely_layout,
                R.id.themepack_recomend_layout, R.id.share_twitter, R.id.share_facebook, R.id.share_line,
                R.id.share_other}) {
            // isShown requires the view and every ancestor to be visible and attached, not just
            // the view itself.
            assertTrue(mActivity.findViewById(id).isShown());
        }
        // Shows the prompt's layout is not in use on this screen.
        assertNull(mActivity.findViewById(R.id.ok_button));
    }

    /**
     * Gives "drawableResId title url" for the recommendation slot; getting the URL taps the slot,
     * so each call also consumes one started activity.
     */
    private String recommended() {
        ImageView icon = (ImageView) mActivity.findViewById(R.id.themepack_widgely_icon);
        String url = tap(R.id.themepack_widgely_layout).getDataString();
        return shadowOf(icon.getDrawable()).getCreatedFromResId() + " "
                + ((TextView) mActivity.findViewById(R.id.themepack_widgely_title)).getText() + " " + url;
    }

    @Test
    public void theRecommendedAppIsTheFirstOneNotInstalledInTheLocalesOrder() throws Exception {
        // Set before start, since the slot is expected to be picked from the default locale when
        // the activity is created.
        Locale.setDefault(Locale.JAPAN);
        start(LAUNCHER);
        // In JAPAN with only the launcher installed the slot shows Widgely.
        assertEquals(R.drawable.ic_widgely + " Widgely market://details?id=jp.co.yahoo.android.widgely", recommended());
        start("jp.co.yahoo.android.widgely", "com.privinex.coletto");
        // Once Widgely and Coletto are installed as well, the slot moves on to Selene.
        assertEquals(R.drawable.ic_selene + " Selene market://details?id=com.privinex.selene", recommended());
        // Packages from the earlier start calls stay installed, so the US screen still has the
        // launcher, Widgely and Coletto.
        Locale.setDefault(Locale.US);
        start();
        assertEquals(R.drawable.ic_selene + " Selene market://details?id=com.privinex.selene", recommended());
        start("com.privinex.selene");
        // Installing Selene moves the US slot on to Petacal, whose package is
        // com.privinex.calendar.
        assertEquals(R.drawable.ic_petacal + " Petacal market://details?id=com.privinex.calendar", recommended());
    }

    @Test
    public void aRecommendedPetacalThatIsInstalledIsStarted() throws Exception {
        // Coletto, Selene and Petacal's package are all installed, so the slot is expected to hold
        // Petacal; being installed, tapping it launches its MainActivity instead of a store page.
        start(LAUNCHER, "com.privinex.coletto", "com.privinex.selene", "com.privinex.calendar");
        Intent started = tap(R.id.themepack_widgely_layout);
        assertEquals("com.privinex.calendar", started.getComponent().getPackageName());
    }

    @Test
    public void applySendsTheThemeBroadcastAndOpensTheLauncher() throws Exception {
        start(LAUNCHER);
        Intent home = tap(R.id.btn_theme_apply);
        // The home intent names the launcher's Launcher class explicitly rather than letting the
        // system choose a home app.
        assertEquals(new ComponentName(LAUNCHER, LAUNCHER + ".Launcher"), home.getComponent());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        Intent theme = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.privinex.home.theme", theme.getAction());
        assertEquals(PACKAGE, theme.getStringExtra("privinex_homee_set_theme_pkg_name"));
        // The time extra must be positive; 0 is what getLongExtra returns when the extra is
        // missing.
        assertTrue(theme.getLongExtra("privinex_homee_set_theme_time", 0) > 0);
        // The analytics event is checked through the log lines Robolectric captured under the
        // FlurryAgent tag.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains("onClick_Theme_Change")));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void reviewOtherThemesAndRecommendedAppsOpenTheirPages() throws Exception {
        start(LAUNCHER);
        // Each tap reads the next started activity, so these three assertions depend on running in
        // this order.
        assertEquals("market://details?id=" + PACKAGE, tap(R.id.btn_review).getDataString());
        assertEquals("http://homee.me/", tap(R.id.themepack_other_theme_layout).getDataString());
        assertEquals(mActivity.getString(R.string.recommend_apps_url), tap(R.id.themepack_recomend_layout).getDataString());
    }

    @Test
    public void theIconButtonStartsTheIconAppOrElseOpensItsStorePage() throws Exception {
        start(LAUNCHER);
        // Without the icon app the tap opens its market page with a referrer.
        assertEquals("market://details?id=com.privinex.iconkisekae&referrer=homee_themepack",
                tap(R.id.themepack_icon_layout).getDataString());
        start("com.privinex.iconkisekae");
        // The class name comes from Start.install, which registers packageName + ".MainActivity"
        // as the launcher activity.
        assertEquals("com.privinex.iconkisekae.MainActivity", tap(R.id.themepack_icon_layout).getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void shareGoesToTheInstalledAppOrAlertsOrReportsALoginError() throws Exception {
        // Installed bare, with no activities, so Facebook is present but nothing answers its share
        // intent: the tap starts nothing and shows the login_err toast.
        PackageInfo facebookWithoutShare = new PackageInfo();
        facebookWithoutShare.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookWithoutShare);
        start(LAUNCHER, "com.twitter.android");
        assertNull(tap(R.id.share_facebook));
        assertEquals(mActivity.getString(R.string.login_err), ShadowToast.getTextOfLatestToast());

        Intent twitter = tap(R.id.share_twitter);
        assertEquals("com.twitter.android", twitter.getPackage());
        // Twitter gets the share URL followed by "\n\n#Homee"; Facebook below gets the bare URL.
        assertEquals(SHARE_URL + "\n\n#Homee", twitter.getStringExtra(Intent.EXTRA_TEXT));
        // Start.install adds a ShareActivity for ACTION_SEND text/plain, so the second Facebook
        // tap reaches it.
        Start.install("com.facebook.katana");
        Intent facebook = tap(R.id.share_facebook);
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity"), facebook.getComponent());
        assertEquals(SHARE_URL, facebook.getStringExtra(Intent.EXTRA_TEXT));

        // LINE is not installed in this test, so the tap starts nothing and shows the
        // not-installed alert.
        assertNull(tap(R.id.share_line));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.not_install_err_title), shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissal goes through the main looper, so it is idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void lineGetsTheWholeShareUrlAsItsMessage() throws Exception {
        start(LAUNCHER, "jp.naver.line.android");
        Uri line = tap(R.id.share_line).getData();
        assertEquals("line", line.getScheme());
        // Uri.getPath decodes escapes, and the whole URL with its ?id=...&referrer=... can appear
        // here only if it was percent-encoded into the path rather than left to start a query.
        assertEquals("/text/" + SHARE_URL, line.getPath());
    }

    @Test
    public void theChooserShareKeepsTheReadGrantBesideTheNewTask() throws Exception {
        start(LAUNCHER);
        Intent chooser = tap(R.id.share_other);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SHARE_URL, share.getStringExtra(Intent.EXTRA_TEXT));
        // Compared exactly, so no other flag may be set on the inner share intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, share.getFlags());
    }

    @Test
    public void iconAndDockPacksOpenAndTheWidgetProviderIsRegistered() {
        assertNotNull(Robolectric.buildActivity(IconPack.class).setup().get());
        assertNotNull(Robolectric.buildActivity(DockPack.class).setup().get());
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(PACKAGE);
        // The first receiver for APPWIDGET_UPDATE in this package must be DummyWidgetProvider.
        assertEquals(DummyWidgetProvider.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(update, 0).get(0).activityInfo.name);
    }
}
