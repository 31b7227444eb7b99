/*
 * Hosts a pop-up panel that shows either a car booking card or drop-off info, chosen by intent
 * extras. onCreate reads SCHEDA, VEICOLO, LATITUDE, LONGITUDE and ACCURACY, and uses -1, null or 0
 * for any that are missing. It then places the chosen fragment in the panel's container. Closing
 * through closeViewClick or the back key plays a slide-down exit animation.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.fragments.CarBookingFragment;
import com.lorsalia.whitelabel.carsharing.fragments.DropoffInfoFragment;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

public class CarPopActivity extends BaseCarsharingActivity {

    private LinearLayout container;
    private ImageView closeButton;
    private ImageView dragHandle;

    private Veicolo vehicle;
    private double latitude = 0;
    private double longitude = 0;
    private float accuracy = 0;

    /**
     * Goes through onBackPressed so every way of closing gets the same exit animation.
     */
    public void closeViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed: the screen underneath stays still while this panel
        // slides down.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_pop);

        // getExtras is used without a null check, so the activity must be started with extras.
        Bundle b = getIntent().getExtras();
        // 0 selects the booking card, which also needs a vehicle, and 99 selects drop-off info;
        // any other value leaves navigator null.
        int scheda;
        if (b.containsKey("SCHEDA"))
            scheda = b.getInt("SCHEDA");
        else
            scheda = -1;

        if (b.containsKey("VEICOLO"))
            vehicle = (Veicolo) b.getSerializable("VEICOLO");
        else
            vehicle = null;

        if (b.containsKey("LATITUDE"))
            latitude = b.getDouble("LATITUDE");
        else
            latitude = 0d;

        if (b.containsKey("LONGITUDE"))
            longitude = b.getDouble("LONGITUDE");
        else
            longitude = 0d;

        if (b.containsKey("ACCURACY"))
            accuracy = b.getFloat("ACCURACY");
        else
            accuracy = 0f;

        container = (LinearLayout) findViewById(R.id.fragment_container_car_pop);
        closeButton = (ImageView) findViewById(R.id.dragger_close_car_pop);
        dragHandle = (ImageView) findViewById(R.id.dragger_touch_car_pop);
        // The drag handle is hidden, leaving only the close button visible.
        dragHandle.setVisibility(View.INVISIBLE);

        Fragment navigator = null;
        // Numbers are passed as text by string concatenation; a fuel level of 42 becomes "42".
        if (vehicle != null && scheda == 0)
            navigator = new CarBookingFragment( vehicle,
                    vehicle.getVehicleModel().getName(),
                    vehicle.getParkingLot().getAddress(),
                    "" + vehicle.getCurrentVehicleStatus().getFuelLevel(),
                    "" + vehicle.getCurrentVehicleStatus().getRangeKm(),
                    vehicle.getPlate(),
                    "" + vehicle.getNumeroPosti(),
                    vehicle.isPrenotata());
        else if (scheda == 99)
            navigator = new DropoffInfoFragment( latitude, longitude, accuracy);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_car_pop, navigator);
        fragmentTransaction.commit();

        screenTracker = getScreenTracker();
    }

    @Override
    protected String getScreenName() {
        return "opened car";
    }
}
