/*
 * Swaps the title of a drawer navigation item between the localized archive string in upper case
 * and the fixed text "LISTA VIAGGI BICI". Which one it picks depends on whether the session's
 * active app view equals the on-demand bike service type. Each update call scans the whole items
 * list held since construction, so titles follow the session on every notification.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.drawer.NavigationItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

class ArchiveLabelObserver implements Observer {
    final DrawerActivity activity;
    final ArrayList items;

    ArchiveLabelObserver(DrawerActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (activity.carsharingSession.getActiveAppView().equals(RentalAppState.ServiceType.ONDEMAND_BIKE.toString())) {
            // The raw list is cast to NavigationItem on iteration, so any element of another type
            // throws ClassCastException here.
            for (NavigationItem item : (ArrayList<NavigationItem>) items) {
                if (item.getTitle().equals(activity.getResources().getString(R.string.archive).toUpperCase())) {
                    item.setTitle("LISTA VIAGGI BICI");
                }
            }
        } else {
            for (NavigationItem item : (ArrayList<NavigationItem>) items) {
                if (item.getTitle().equals("LISTA VIAGGI BICI")) {
                    item.setTitle(activity.getResources().getString(R.string.archive).toUpperCase());
                }
            }
        }
    }
}
