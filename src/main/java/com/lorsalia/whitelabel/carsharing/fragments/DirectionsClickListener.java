/*
 * Starts map navigation from the user's current position to the deposit shown in the fragment, or
 * shows a toast asking for GPS when no position is known.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;

class DirectionsClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;

    DirectionsClickListener(BikeDepositDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The presenter's getLatLng() supplies the current position. When it is null, a
        // toast asks for GPS and no navigation starts.
        if (fragment.presenter == null || ((MapLocationFinder) fragment.presenter).getLatLng() == null) {
            Toast.makeText(fragment.getActivity(), R.string.bike_check_gps, Toast.LENGTH_LONG).show();
            return;
        }
        // The origin is read from the presenter's getLatLng, which is called again for each
        // coordinate. The destination is the deposit's latitude and longitude.
        fragment.startActivity(new MapsIntentFactory().buildNavigationIntent(
                ((MapLocationFinder) fragment.presenter).getLatLng().latitude,
                ((MapLocationFinder) fragment.presenter).getLatLng().longitude,
                fragment.depositDetails.getLatitude(), fragment.depositDetails.getLongitude()));
    }
}
