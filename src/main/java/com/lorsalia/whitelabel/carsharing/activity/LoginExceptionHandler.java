package com.lorsalia.whitelabel.carsharing.activity;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Logs an uncaught exception of the login screen, closes it and hands the exception on to the
 * default handler.
 */
class LoginExceptionHandler implements Thread.UncaughtExceptionHandler {
    final LoginActivity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    LoginExceptionHandler(LoginActivity activity) {
        this.activity = activity;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DebugLog.error("CarSharing", "LoginActivity: " + throwable);
        activity.finish();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
