package com.lorsalia.whitelabel.carsharing.gcm;

import android.util.Log;

/**
 * Success callback for the "all" topic subscription; it only logs.
 */
class TopicSubscribeListener implements b.b.a.a.i.e<Void> {
    final PushManager manager;

    TopicSubscribeListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(Void result) {
        Log.d("NOTIFICATION_SERVICE", "Mi sono iscritto al topic /all");
    }
}
