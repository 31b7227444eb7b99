/*
 * Shows the vehicles passed in the launch intent as a list, under a header that counts them. The
 * list is sorted by VehicleComparator once, when the adapter is built. Tapping a row attaches the
 * vehicle's parking lot in RentalAppState and opens CarPopActivity. Tapping a row's book button
 * goes through VehicleClickListener to showPrePickupConfirm, which records selectedVehicle and
 * opens a yes/no dialog whose listeners receive this activity. refreshVehicles starts the
 * LocationFinder built in onCreate, and onDestroy stops its updates.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

import java.util.List;

public class ListaVeicoliActivity extends BaseCarsharingActivity {

    private ListView listView;
    private VehicleAdapter adapter;

    /**
     * Created in onCreate with 500.0F, used by refreshVehicles, and stopped in onDestroy.
     */
    LocationFinder loader;

    /**
     * Set by showPrePickupConfirm before the dialog is shown, so it holds the vehicle whose book
     * button was pressed while the dialog's listeners run.
     */
    protected Veicolo selectedVehicle;

    /**
     * Fills the availableVehicles format with the count, upper-cases the whole result and renders
     * it as HTML; with 3 vehicles the header shows the formatted text for 3.
     */
    private View createHeader(int nearbyVehicles) {
        View header = (View) getLayoutInflater().inflate(R.layout.header_lista_veicoli, null);

        TextView vehiclesAvailableText = (TextView) header.findViewById(R.id.availableText);
        String available = String.format(getResources().getString(R.string.availableVehicles), nearbyVehicles).toUpperCase();
        vehiclesAvailableText.setText(Html.fromHtml(available));

        return header;
    }

    /**
     * Shows the checking-position indicator first, then starts locating; the result arrives at a
     * LocationResultListener bound to this activity.
     */
    protected void refreshVehicles() {
        LocationResultListener r = new LocationResultListener(this);
        screenTracker.showCheckingPosition();
        loader.startLocating(r);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing activity uses the slide-out-down exit animation instead
        // of the default.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

       // screenTracker must be set here, before refreshVehicles can call showCheckingPosition on
       // it.
       screenTracker = getScreenTracker();
        loader = new LocationFinder(this, 500.0F);

        Intent launch = getIntent();
        // Precondition: the launching intent carries a serialized List<Veicolo> under "veicoli";
        // its size feeds the header right below.
        @SuppressWarnings("unchecked")
        List<Veicolo> veicoli = (List<Veicolo>) launch.getSerializableExtra("veicoli");

        adapter = new VehicleAdapter(this, R.layout.listaveicoli_item_row, veicoli);

        listView = (ListView) findViewById(R.id.list);
        View header = createHeader(veicoli.size());
        // The header is added as not selectable, so it takes no clicks, and it shifts list
        // positions by one relative to the adapter.
        listView.addHeaderView(header, null, false);
        listView.setHeaderDividersEnabled(false);
        listView.setAdapter(adapter);
        // a car's row opens its card (CarPopActivity, booking card 0)
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView's header-aware adapter, so position
                // 1 (the first row under the header) yields adapter item 0.
                Veicolo vehicle = (Veicolo) parent.getItemAtPosition(position);
                // the card shows the car's parking lot, as the map's panel does
                RentalAppState.getInstance(ListaVeicoliActivity.this).attachParkingLot(vehicle);
                startActivity(new Intent(ListaVeicoliActivity.this, CarPopActivity.class)
                        .putExtra("SCHEDA", 0).putExtra("VEICOLO", vehicle));
            }
        });
    }


    @Override
    public void onDestroy() {
        // The null check covers a destroy before onCreate assigned the loader.
        if (loader != null) {
            loader.stopUpdates();
        }
        super.onDestroy();
    }


    /**
     * Builds and shows the confirmation dialog; the yes and no listeners each get this activity
     * and the dialog, so they can act on selectedVehicle and dismiss it.
     */
    public void showPrePickupConfirm(Veicolo vehicle) {
        selectedVehicle = vehicle;

        LayoutInflater inflater = LayoutInflater.from(this);
        View confirmBook = inflater.inflate(R.layout.alert_dialog_confirm_prepickup, null);

        CustomAlertDialog prepickupDialog = new CustomAlertDialog(this);
        prepickupDialog.setMessage(Html.fromHtml(getString(R.string.pre_pickup_alert_message)));
        prepickupDialog.setTitle(getString(R.string.pre_pickup_alert_confirm_booking));
        prepickupDialog.setPositiveButton(R.string.button_yes, new PrePickupConfirmListener(ListaVeicoliActivity.this, prepickupDialog));
        prepickupDialog.setNegativeButton(R.string.button_no, new PickupCancelListener(ListaVeicoliActivity.this, prepickupDialog));
        prepickupDialog.show();
    }



    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    private class VehicleRowHolder {
        TextView licensePlate;
        TextView fuel;
        Button bookButton;
    }


    /**
     * Keeps an adapter position, not a vehicle, and looks the vehicle up only when clicked;
     * getView gives adapter positions, so no header offset applies here.
     */
    private class VehicleClickListener implements View.OnClickListener {
        private int position;
        private ArrayAdapter<Veicolo> adapter;
        public VehicleClickListener(int position, ArrayAdapter<Veicolo> adapter) {
            this.position = position;
            this.adapter = adapter;
        }
        @Override
        public void onClick(View v) {
            Veicolo vehicle = this.adapter.getItem(position);

            showPrePickupConfirm(vehicle);


        }
    }

    /*
        Adapter for the list of vehicle
     */
    class VehicleAdapter extends ArrayAdapter<Veicolo> {
        Context context;
        int layoutResourceId;
        public VehicleAdapter(Context context, int layoutResourceId,
                              List<Veicolo> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            // Sorting happens once, in the constructor, so both row order and getItem positions
            // follow the comparator from the first draw.
            sort(new VehicleComparator(this, ListaVeicoliActivity.this));
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View row = v;
            VehicleRowHolder holder = null;
            // A null convertView means a fresh row: inflate it and store a new holder. Otherwise
            // the holder saved in the tag is reused.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new VehicleRowHolder();
                holder.licensePlate = (TextView) row.findViewById(R.id.targa);
                holder.fuel = (TextView) row.findViewById(R.id.fuel);
                holder.bookButton = (Button) row.findViewById(R.id.bookButton);
                row.setTag(holder);
            } else {
                holder = (VehicleRowHolder) row.getTag();
            }
            // The listener is replaced on every bind, because a recycled row may last have shown
            // another position; here `adapter` is the activity's field.
            holder.bookButton.setOnClickListener(new VehicleClickListener(position, adapter));
            Veicolo vehicle = getItem(position);
            holder.licensePlate.setText(vehicle.getFormattedTarga());
            holder.fuel.setText(vehicle.getLivelliAsFormattedString());

            return row;
        }
    }

    @Override
    protected String getScreenName() {
        // Name used by the base activity for screen tracking of this list.
        return "booking";
    }
}
