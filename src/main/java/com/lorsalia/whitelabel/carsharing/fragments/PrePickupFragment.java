/*
 * Pre-pickup vehicle detail screen. It shows the plate and levels of the Veicolo passed under the
 * "VEICOLO" argument and runs a CountdownTicker that writes the remaining time into countdownView
 * once per second. The view is built in onCreateView, the countdown is restarted on every onResume
 * and cancelled in onDestroy.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class PrePickupFragment extends BaseDetailFragment {

    private View rootView;
    /**
     * At most one timer exists at a time, because startCountdown cancels the previous one before
     * creating the next.
     */
    private CountDownTimer countdownTimer;
    /**
     * Length of each countdown run; every start begins again from this full value, not from where
     * the last run stopped.
     */
    private long durationMillis;
    private Veicolo vehicle;

    /**
     * Package-private so CountdownTicker can write to it; it is set in onCreateView, which runs
     * before onResume starts the ticker.
     */
    TextView countdownView;

    private void startCountdown() {
        // Stopping first keeps two tickers from writing to the same view when onResume runs again.
        stopCountdown();
        countdownTimer = new CountdownTicker(this, durationMillis, 1000);
        countdownTimer.start();
    }

    private void stopCountdown() {
        DebugLog.debug("CarSharing", "count down DettaglioVeicoloPrePickupFragment: STOP "
                + durationMillis);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Clearing the field makes a later stop, such as the one in onDestroy, a no-op.
            countdownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    protected void bindVehicleInfo(View v) {
        
        if (v != null) {

            TextView plateValue = (TextView)v.findViewById(R.id.plate);
            TextView levelsValue = (TextView)v.findViewById(R.id.levels);
            
            if (vehicle != null) {

                plateValue.setText(vehicle.getFormattedTarga());
                levelsValue.setText(vehicle.getLivelliAsFormattedString());
            } else {
                // With no vehicle argument, both fields show "--".
                plateValue.setText("--");
                levelsValue.setText("--");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dettaglio_veicolo_pre_pickup, container, false);
        if (getArguments() != null) {
            vehicle = (Veicolo) getArguments().getSerializable("VEICOLO");
        }
        bindVehicleInfo(rootView);

        countdownView = (TextView)rootView.findViewById(R.id.countdown);

        return rootView;
    }
}
