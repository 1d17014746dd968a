package com.privinex.homee.themepack;

/**
 * Callback base with empty defaults, so subclasses override only needed events.
 */
public abstract class LogSenderHandler {
    public void onSuccess() {
    }

    public void onFail(Exception e) {
    }

    public void onCompleted() {
    }
}
