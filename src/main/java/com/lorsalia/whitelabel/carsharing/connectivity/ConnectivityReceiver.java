/*
 * Tracks network connectivity from broadcasts and pushes the latest state to registered listeners.
 * onReceive updates the shared connected flag and the stored context, then calls every listener;
 * addListener registers one and replays the current state to it at once. Until a first broadcast
 * arrives the state is unknown and no listener is told anything.
 */
package com.lorsalia.whitelabel.carsharing.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnected(Context context);
        void onDisconnected(Context context);
    }


    protected Context context;
    protected Set<ConnectivityListener> listeners = new HashSet<>();
    /**
     * Null means unknown; notifyListener stays silent while it holds that value.
     */
    protected Boolean connected = null;

    private void notifyAllListeners() {
        for (ConnectivityListener listener: listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(ConnectivityListener listener) {
        if (connected == null || listener == null) {
            return;
        }
        if (connected) {
            listener.onConnected(context);
        } else {
            listener.onDisconnected(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;

        this.context = context;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else  if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.valueOf(false))) {
            connected = false;
        }
        notifyAllListeners();
    }

    public void addListener(ConnectivityListener listener) {
        this.listeners.add(listener);
        // A listener already in the set is not added twice but is still notified again here.
        notifyListener(listener);
    }
}
