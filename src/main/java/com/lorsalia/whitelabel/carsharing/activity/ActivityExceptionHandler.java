package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Activity;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Logs an uncaught exception of a screen, closes the screen and hands the exception on to the
 * default handler.
 */
class ActivityExceptionHandler implements Thread.UncaughtExceptionHandler {
    final Activity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    ActivityExceptionHandler(Activity activity) {
        this.activity = activity;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DebugLog.error("CarSharing", activity.getClass().getSimpleName() + ": " + throwable);
        activity.finish();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
