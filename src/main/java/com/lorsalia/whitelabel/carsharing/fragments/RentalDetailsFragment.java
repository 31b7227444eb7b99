/*
 * Fragment whose view is filled in two passes. onCreateView inflates dettaglio_noleggio, wires the
 * CO2 info button and binds whatever tripDetails already holds, then starts a
 * DettaglioNoleggioTask for the pickup rental id kept in RentalAppState. RentalDetailReceiver
 * takes the reply, stores it in tripDetails and calls bindView again on the current view.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.RentalDetailInfo;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.DettaglioNoleggioTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Shows the CO2 saved, start date, distance and duration of the running rental, read from the server.
 */
public class RentalDetailsFragment extends BikeFragmentBase {

    private ImageButton co2InfoButton;
    private RentalAppState rentalManager;
    /**
     * Null until a reply arrives; while it is null, bindView leaves the text views as the layout
     * defines them.
     */
    private RentalDetailInfo tripDetails;

    public RentalDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The application context is used to obtain the shared RentalAppState.
        rentalManager = RentalAppState.getInstance(getActivity().getApplicationContext());

        View v = inflater.inflate(R.layout.dettaglio_noleggio, container, false);

        co2InfoButton = (ImageButton)v.findViewById(R.id.co2_info_button);
        co2InfoButton.setOnClickListener(new Co2InfoClickListener(this));

        // On a first creation tripDetails is still null, so this call only logs; if the view is
        // recreated after a reply, the stored details are shown at once.
        bindView(v);
        // the shown rental's details come from the server and are bound when they arrive
        new DettaglioNoleggioTask(new RentalDetailReceiver().getPendingIntent(getActivity()), getActivity(),
                rentalManager.getPickupRentalId()).doExecute();
        return v;
    }

    private class RentalDetailReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The reply's "data" extra is expected to be a RentalDetailInfo.
            tripDetails = (RentalDetailInfo) intent.getSerializableExtra("data");
            // getView() is null once the view has been destroyed, and bindView then skips binding.
            bindView(getView());
        }
    }

    protected void bindView(View v) {
        
        if (v != null) {
            DebugLog.debug("CarSharing", "dettaglioNoleggioFragment inCorso");
            
            if (tripDetails != null) {

                TextView co2SavedView = (TextView)v.findViewById(R.id.co2_saved);

                // A missing CO2 value shows the dettaglio_noleggio_empty_value string instead of
                // formatted text, while the other three fields are set from their formatted
                // getters.
                if (tripDetails.getCo2Saved() != null) {
                    co2SavedView.setText(tripDetails.getCo2SavedText());
                } else {
                    co2SavedView.setText(R.string.dettaglio_noleggio_empty_value);
                }

                TextView startOfMissionView = (TextView)v.findViewById(R.id.start_of_mission);
                startOfMissionView.setText(tripDetails.getFormattedStartDate());

                TextView drivenView = (TextView)v.findViewById(R.id.driven);
                drivenView.setText(tripDetails.getFormattedDistance());

                TextView passedView = (TextView)v.findViewById(R.id.passed);
                passedView.setText(tripDetails.getFormattedDuration());
            }
        }
    }

    protected void showCo2Info() {
        DebugLog.debug("CarSharing", "Apro co2InfoActivity");
        // The dialog is built by DialogFactory with the current activity as context.
        CustomAlertDialog dialog = (CustomAlertDialog) DialogFactory.createCo2AlertDialog(getActivity());
        dialog.show();
    }
}
