/*
 * Success listener for subscribing to the "all" topic; it keeps its PushManager but on success
 * only writes a log line.
 */
package com.lorsalia.whitelabel.carsharing.gcm;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

class TopicSubscribeListener implements OnSuccessListener<Void> {
    final PushManager manager;

    TopicSubscribeListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Void result) {
        Log.d("NOTIFICATION_SERVICE", "Mi sono iscritto al topic /all");
    }
}
