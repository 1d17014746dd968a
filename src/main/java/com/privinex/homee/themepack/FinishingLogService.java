/*
 * Started service that sends up to two remote logs in sequence and then stops itself, optionally
 * killing its own process. onStartCommand reads two boolean extras, builds a LogSender and an
 * InstallReferrerManager over the default shared preferences, then calls sendLogClickHomeePlay.
 * That step sends the click log only when the extra asked for it, and its onCompleted moves on to
 * sendLogInstallReferrer, which sends the referrer log only while the stored sent flag is false.
 * The chain advances only when a handler's onCompleted is invoked, and each branch of it ends in
 * selfFinish.
 */
package com.privinex.homee.themepack;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.crittercism.app.Crittercism;

public class FinishingLogService extends Service {
    public static final String INTENT_EXTRA_SELF_FINISHED = "INTENT.EXTRA_SELF_FINISHED";
    public static final String INTENT_EXTRA_CLICK_HOMEE_PLAY = "INTENT.EXTRA_CLICK_HOMEE_PLAY";
    private static final String TAG = "FinishingLogService";
    /**
     * Static, so it is shared by every instance of the service in the process; it is set in
     * onStartCommand and cleared only in selfFinish.
     */
    private static boolean sIsServiceRunning = false;
    private LogSender mLogSender;
    private InstallReferrerManager mInstallReferrerManager;
    private String mPackageName;
    private boolean mIsReffererSent;
    private boolean mSelfFinished = false;
    private boolean mIsClickHomeePlay = false;

    /**
     * Handler for the referrer log: success stores the sent flag so later runs skip that log, and
     * completion ends the service.
     */
    private LogSenderHandler referrerLogSendHandler = new LogSenderHandler() {
        @Override
        public void onSuccess() {
            mInstallReferrerManager.setSentState();
        }

        @Override
        public void onCompleted() {
            selfFinish();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Static guard: a second start while one run is in progress returns at once; selfFinish
        // clears the flag when the run ends.
        if (!sIsServiceRunning) {
            sIsServiceRunning = true;
        } else {
            return START_NOT_STICKY;
        }
        if (intent != null) {
            mSelfFinished = intent.getBooleanExtra(INTENT_EXTRA_SELF_FINISHED, false);
            mIsClickHomeePlay = intent.getBooleanExtra(INTENT_EXTRA_CLICK_HOMEE_PLAY, false);

            Resources res = getResources();
            mLogSender = new LogSender(res);

            Context context = getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            mInstallReferrerManager = new InstallReferrerManager(preferences);
            mIsReffererSent = mInstallReferrerManager.isSent();
            mPackageName = getPackageName();

            // Any exception thrown while starting the log chain is reported to Crittercism and
            // ends the run, so the running flag does not stay set.
            try {
                sendLogClickHomeePlay();
            } catch (Exception e) {
                Crittercism.logHandledException(e);
                selfFinish();
            }
        }
        return Service.START_NOT_STICKY;
    }

    public void sendLogStart() throws Exception {
        sendLogClickHomeePlay();
    }

    private void sendLogClickHomeePlay() {
        if (!mIsClickHomeePlay) {
            // homeePlayクリックログでなければ次のログ送信処理へ
            sendLogInstallReferrer();
        } else {
            mLogSender.sendRDLog("need_homee/" + mPackageName + "/click", new LogSenderHandler() {
                @Override
                public void onCompleted() {
                    sendLogInstallReferrer();
                }
            });
        }
    }

    private void sendLogInstallReferrer() {
        if (mIsReffererSent) {
            // リファラーログ送信済みであれば自殺
            selfFinish();
        } else {
            // リファラーログ未送信であれば送る
            mInstallReferrerManager.send(getResources(), mPackageName, referrerLogSendHandler);
        }
    }

    /**
     * Clears the static flag before stopping so a later start can run again; when the intent asked
     * for self-finishing, the whole process is killed right after stopSelf.
     */
    private void selfFinish(){
        sIsServiceRunning = false;
        stopSelf();
        if (mSelfFinished) {
            // 自殺指定があったためkillProcessする。
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
