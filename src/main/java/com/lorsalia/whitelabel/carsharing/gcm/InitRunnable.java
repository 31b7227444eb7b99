package com.lorsalia.whitelabel.carsharing.gcm;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Runs the client setup off the caller's thread; any exception is logged, not rethrown.
 */
class InitRunnable implements Runnable {
    final PushManager manager;

    InitRunnable(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            manager.gcmClient.close();
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }
}
