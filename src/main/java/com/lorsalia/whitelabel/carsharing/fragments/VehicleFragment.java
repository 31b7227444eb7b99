/*
 * Vehicle detail fragment. onCreateView inflates dettaglio_veicolo, reads the Veicolo stored under
 * the "VEICOLO" argument and fills the plate and levels text views, the same binding
 * PrePickupFragment performs.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

public class VehicleFragment extends BaseDetailFragment {

    private Veicolo vehicle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dettaglio_veicolo, container, false);
        if (getArguments() != null) {
            // Without arguments, vehicle stays null and bindVehicleInfo shows "--" in both fields.
            vehicle = (Veicolo) getArguments().getSerializable("VEICOLO");
        }
        bindVehicleInfo(rootView);

        return rootView;
    }

    protected void bindVehicleInfo(View v) {
        
        // A null view skips binding entirely.
        if (v != null) {

            TextView plateValue = (TextView)v.findViewById(R.id.plate);
            TextView levelsValue = (TextView)v.findViewById(R.id.levels);
            
            if (vehicle != null) {

                plateValue.setText(vehicle.getFormattedTarga());
                levelsValue.setText(vehicle.getLivelliAsFormattedString());
            } else {
                plateValue.setText("--");
                levelsValue.setText("--");
            }
        }
    }
}
