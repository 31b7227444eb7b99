/*
 * A broadcast receiver that ignores every broadcast; it keeps the activity it was built with, but
 * onReceive does nothing.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoopReceiver extends BroadcastReceiver {
    final BaseCarsharingActivity activity;

    NoopReceiver(BaseCarsharingActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
