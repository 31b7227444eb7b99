package com.lorsalia.whitelabel.carsharing.gcm;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Closes the GCM client off the caller's thread; any exception is logged, not rethrown.
 */
class GcmCloseRunnable implements Runnable {
    final PushManager manager;

    GcmCloseRunnable(PushManager manager) {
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
