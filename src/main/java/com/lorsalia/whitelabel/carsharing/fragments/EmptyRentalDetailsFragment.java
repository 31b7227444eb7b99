/*
 * Fragment that only inflates the dettaglio_noleggio_vuoto layout, with no data binding or
 * listeners.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalia.eppy.carsharing.R;

public class EmptyRentalDetailsFragment extends BikeFragmentBase {

    public EmptyRentalDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.dettaglio_noleggio_vuoto, container, false);

        return v;
    }
}
