/*
 * Cancels the current pickup from a typed vehicle plate rather than a scanned code. The parent
 * plate screen calls submitPlate, which runs submitAnnulla. submitAnnulla builds a PendingIntent
 * through createPendingIntent with the error dialog and messages for two server error codes, then
 * sends the plate and pickup rental id with an AnnullaPickupTargaTask. The parent delivers the
 * answer to handleResult, which clears the rental selection and restarts the drawer as a new task.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.PlateInputActivity;
import com.lorsalia.whitelabel.carsharing.task.AnnullaPickupTargaTask;

import java.util.HashMap;
import java.util.Map;

public class PickupAnnullaTargaActivity extends PlateInputActivity {

    private RentalAppState carManager;

    @Override
    protected String getScreenName() {
        return "pickupKoPlate";
    }


    final void submitAnnulla() {


        Map<String, Integer> registeredErrors = new HashMap<String, Integer>();
        registeredErrors.put("TARGA_ERRATA", R.string.plate_check_again);
        registeredErrors.put("VEICOLO_NON_CORRISPONDENTE", R.string.pickup_annulla_wrong_vehicle);
        // The two codes in registeredErrors get their own messages in the error dialog. The retry
        // listener is bound to this activity.
        PendingIntent responseIntent = createPendingIntent("PICKUP_ABORTED", R.layout.alert_call_assistance, R.string.alert_error_title, R.string.alert_error_text, registeredErrors, null, null, new AnnullaTargaRetryListener(this));
        Long pickupRentalId = carManager.getPickupRentalId();


        AnnullaPickupTargaTask task = new AnnullaPickupTargaTask(plateNumber, pickupRentalId, responseIntent, this);
        task.doExecute();
    }

    @Override
    public void submitPlate() {
        submitAnnulla();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        carManager = RentalAppState.getInstance(this);
        carManager.fetchErrorCodesDictionary();
    }

    @Override
    protected void handleResult(final Intent intent) {

        final Intent i = new Intent(PickupAnnullaTargaActivity.this, DrawerActivity.class);
        // CLEAR_TASK combined with NEW_TASK empties the back stack, so Back from the drawer cannot
        // return to the cancel screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        carManager.clearSelection();
        startActivity(i);
    }

}
