package com.privinex.homee.themepack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives the install referrer broadcast and hands its "referrer" extra to
 * InstallReferrerManager.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    // if ActionReferrer receive.
    public void onReceive(final Context context, final Intent intent) {
            // Uses the application context because the receiver's context lasts only for this
            // call.
            Context ctx = context.getApplicationContext();
            // takes a number of preferences which are stored, by default, in your app's preferences directory.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The extra can be null when the broadcast carries no referrer; it is passed to save
            // as is.
            new InstallReferrerManager(preferences).save(intent.getStringExtra("referrer"));

    }

}
