/*
 * Persists an install referrer string and a once-only sent flag in shared preferences, and sends
 * the referrer log through LogSender. FinishingLogService checks isSent, calls send, and calls
 * setSentState from its success callback.
 */
package com.privinex.homee.themepack;

import android.content.SharedPreferences;
import android.content.res.Resources;

public class InstallReferrerManager {
    private static final String IS_INSTALL_REFERRER_LOG_SENT_PREFERENCE_KEY = "IS_INSTALL_REFERRER_LOG_SENT";
    private static final String REFERRER_PREFERENCE_KEY = "REFERRER";
    private SharedPreferences mPreferences;

    public InstallReferrerManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public boolean isSent() {
        return mPreferences.getBoolean(IS_INSTALL_REFERRER_LOG_SENT_PREFERENCE_KEY, false);
    }

    public void setSentState() {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putBoolean(IS_INSTALL_REFERRER_LOG_SENT_PREFERENCE_KEY, true);
        preferenceEditor.commit();
    }

    /**
     * Null or empty referrers are stored as "none", so the stored value is never blank and the log
     * path segment stays nonempty.
     */
    public void save(String referrer) {
        String savingReferrer;
        if (referrer == null || referrer.length() == 0) {
            // referrerが存在しない場合、無意味な文字列を入れておく
            savingReferrer = "none";
        } else {
            savingReferrer = referrer;
        }

        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(REFERRER_PREFERENCE_KEY, savingReferrer);
        preferenceEditor.commit();
    }

    public void send(Resources res, String packageName, LogSenderHandler logSendHandler) {
        // Falls back to "no_recieve" when save was never called, giving a path like
        // install_referrer/no_recieve/ followed by the package name.
        String referrer = mPreferences.getString(REFERRER_PREFERENCE_KEY, "no_recieve");
        LogSender logSender = new LogSender(res);
        logSender.sendRDLog("install_referrer/" + referrer + "/" + packageName, logSendHandler);
    }
}
