/*
 * Location callback that ListaVeicoliActivity uses to reserve its selected vehicle. A fix starts a
 * PRE_PICKUP RentalTask from that position. On success, the inner receiver records the reservation
 * in RentalAppState and restarts DrawerActivity in a fresh task. A location error dismisses the
 * activity's screen tracker and shows a location error dialog. A failed rental request falls to
 * the receiver's generic error dialog, which has the screen tracker as its listener.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.RentalTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Gets one location fix, then reserves the selected vehicle (PRE_PICKUP) from there; the map
 * shows the reservation.
 */
class LocationResultListener implements LocationCallback {
    final ListaVeicoliActivity activity;

    LocationResultListener(ListaVeicoliActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        // Updates stop first, so later fixes never reserve a second time.
        activity.loader.stopUpdates();
        // activity.selectedVehicle must be set before a fix arrives, because its plate identifies
        // the vehicle in the request; the receiver's pending intent carries the reply back.
        PrePickupReceiver receiver = new PrePickupReceiver();
        new RentalTask(receiver.getPendingIntent(activity), activity, "PRE_PICKUP", location,
                activity.selectedVehicle.getPlate(), false).doExecute();
    }

    @Override
    public void onError(String error) {
        activity.screenTracker.dismiss();
        DebugLog.debug("CarSharing", "Errore in ricezione posizione " + error);
        DialogFactory.createLocationErrorDialog(activity, null).show();
    }

    private class PrePickupReceiver extends SimpleDialogReceiver {

        PrePickupReceiver() {
            super(com.lorsalia.eppy.carsharing.R.string.alert_error_title,
                    com.lorsalia.eppy.carsharing.R.string.alert_error_text, null);
            setListener(activity.screenTracker);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            RentalDetail data = (RentalDetail) intent.getSerializableExtra("data");
            RentalAppState state = RentalAppState.getInstance(activity);
            state.setRentalState(RentalAppState.RentalState.PRE_PICKUP);
            state.setVehicle(activity.selectedVehicle);
            // The stored plate comes from the server's RentalDetail, while the stored vehicle
            // object is the local selection.
            state.setPlate(data.getPlate());
            Intent i = new Intent(activity, DrawerActivity.class);
            i.putExtra("REFRESH_MAP", 0);
            // NEW_TASK combined with CLEAR_TASK drops the vehicle list and every other activity in
            // the task, so Back from the map cannot return to the reservation flow.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
        }
    }
}
