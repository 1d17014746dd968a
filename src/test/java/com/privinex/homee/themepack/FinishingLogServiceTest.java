/*
 * Exercises FinishingLogService and the install prompt against a real local HTTP server that each
 * @Before binds to rd_url's port, so LogSender's actual requests are queued in mPaths in arrival
 * order. Tests read that queue with nextPath, which waits up to 10 s and returns null on timeout,
 * so a missing log fails an assertion instead of hanging. runService drives the service through
 * Start.runUntilStopped and reports whether it stopped itself. isSent reads the stored flag
 * through InstallReferrerManager over the default preferences.
 */
package com.privinex.homee.themepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privinex.homee.themepack.ribbon_heart.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FinishingLogServiceTest {
    private static final String PACKAGE = "com.privinex.homee.themepack.ribbon_heart";
    /**
     * The referrer log path these tests expect when no referrer broadcast was received first.
     */
    private static final String REFERRER_LOG = "/install_referrer/no_recieve/" + PACKAGE;

    /**
     * Written on the server's thread and read on the test thread; the blocking queue makes that
     * handoff thread-safe and lets nextPath wait.
     */
    private final BlockingQueue<String> mPaths = new LinkedBlockingQueue<>();
    private Application mApp;
    private HttpServer mServer;

    /** The RD log server at rd_url's port, answering 200 and recording each path. */
    @Before
    public void startServer() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // rd_url must name an explicit port: without one getPort returns -1 and the socket address
        // cannot be built.
        int port = Uri.parse(mApp.getString(R.string.rd_url)).getPort();
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", exchange -> {
            // The raw path keeps percent escapes, so assertions match the path exactly as
            // LogSender sent it.
            mPaths.add(exchange.getRequestURI().getRawPath());
            // A length of -1 sends no body; the 200 status makes LogSender report success.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // Frees the port at once so the next test's @Before can bind it again.
        mServer.stop(0);
    }

    private String nextPath() throws InterruptedException {
        return mPaths.poll(10, TimeUnit.SECONDS);
    }

    private boolean runService(Intent intent) throws InterruptedException {
        return Start.runUntilStopped(Robolectric.buildService(FinishingLogService.class, intent).create());
    }

    private Intent serviceIntent() {
        return new Intent(mApp, FinishingLogService.class);
    }

    private boolean isSent() {
        return new InstallReferrerManager(PreferenceManager.getDefaultSharedPreferences(mApp)).isSent();
    }

    @Test
    public void theInstallPromptSendsItsShowLog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("/need_homee/" + PACKAGE + "/show", nextPath());
    }

    @Test
    public void afterOkTheServiceSendsTheClickLogThenTheReferrerLogAndStoresTheSentFlag() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.ok_button).performClick();
        // The service intent is read only after pause, the step after which MainActivityTest also
        // finds the service started.
        controller.pause();
        // Drops the show log sent when the prompt opened, so the next reads see only the service's
        // logs.
        nextPath();
        assertTrue(runService(shadowOf(mApp).getNextStartedService()));
        assertEquals("/need_homee/" + PACKAGE + "/click", nextPath());
        assertEquals(REFERRER_LOG, nextPath());
        assertTrue(isSent());
        // The service is expected to end by killing its own process; Robolectric only records the
        // kill.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theReceiverStoresTheReferrerThatTheServiceSends() throws Exception {
        mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(PACKAGE)
                .putExtra("referrer", "utm_source=ad"));
        // Idles the main looper so the receiver handles the broadcast before the service starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runService(serviceIntent()));
        assertEquals("/install_referrer/utm_source=ad/" + PACKAGE, nextPath());
    }

    @Test
    public void theSentFlagStopsASecondReferrerLog() throws Exception {
        assertTrue(runService(serviceIntent()));
        assertEquals(REFERRER_LOG, nextPath());
        assertTrue(runService(serviceIntent()));
        // Checked as soon as runService returns, with no wait, so it proves only that no request
        // had arrived by the time the service stopped.
        assertTrue(mPaths.isEmpty());
    }

    @Test
    public void aLaterStartInTheSameProcessStillSendsTheClickLog() throws Exception {
        assertTrue(runService(serviceIntent()));
        // Drops the referrer log from the first start.
        nextPath();
        assertTrue(runService(serviceIntent().putExtra(FinishingLogService.INTENT_EXTRA_CLICK_HOMEE_PLAY, true)));
        assertEquals("/need_homee/" + PACKAGE + "/click", nextPath());
    }

    @Test
    public void aFailedSendStillEndsTheService() throws Exception {
        // With the server down every request fails to connect; the service must still stop itself
        // and leave the sent flag unset.
        mServer.stop(0);
        assertTrue(runService(serviceIntent()));
        assertFalse(isSent());
    }
}
