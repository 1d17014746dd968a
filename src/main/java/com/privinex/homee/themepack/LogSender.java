/*
 * Each log URL is rd_url with the path appended directly, adding no separator, so a path such as
 * /need_homee/pkg/show must carry its own leading slash. Every send starts its own thread and
 * shares only the URL and the main-thread Handler, so several sends can run at once and finish in
 * any order.
 */
package com.privinex.homee.themepack;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privinex.homee.themepack.ribbon_heart.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an RD log: an HTTP GET to the string rd_url followed by the log's path. The request runs
 * off the main thread; the handler hears on the main thread onSuccess for a 2xx answer or onFail
 * otherwise, then onCompleted in both cases.
 */
public class LogSender {
    private static final String TAG = "LogSender";
    /**
     * Used for both the connect and the read timeout, so a stalled server makes the send fail
     * after at most about 10 s per phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private final String mUrl;
    /**
     * Bound to the main looper, so the handler's callbacks run on the main thread whichever thread
     * built the sender.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LogSender(Resources res) {
        // Read once here, so later sends all use this value.
        mUrl = res.getString(R.string.rd_url);
    }

    /**
     * The anonymous handler overrides nothing, which compiles only because LogSenderHandler leaves
     * nothing to implement; the outcome then only shows in the log.
     */
    public void sendRDLog(String path) {
        sendRDLog(path, new LogSenderHandler() {
        });
    }

    public void sendRDLog(final String path, final LogSenderHandler handler) {
        // Android forbids network I/O on the main thread, hence the worker thread.
        new Thread(new Runnable() {
            public void run() {
                Exception error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + path).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    try {
                        int code = connection.getResponseCode();
                        // Integer division keeps only the status class: 204 / 100 is 2 and counts
                        // as sent, while 404 / 100 is 4 and becomes an IOException reading "HTTP
                        // 404".
                        if (code / 100 != 2) {
                            error = new IOException("HTTP " + code);
                        }
                    } finally {
                        // In a finally block so the connection is released even when
                        // getResponseCode throws.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // MalformedURLException is also an IOException, so a bad rd_url reaches onFail
                    // like a network error.
                    error = e;
                }
                // The anonymous Runnable below can capture only an effectively final local, so the
                // outcome is copied here.
                final Exception result = error;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (result == null) {
                            Log.i(TAG, "sent " + path);
                            handler.onSuccess();
                        } else {
                            Log.w(TAG, "failed " + path + ": " + result);
                            handler.onFail(result);
                        }
                        // Runs after either branch, once per send.
                        handler.onCompleted();
                    }
                });
            }
        }).start();
    }
}
