/*
 * Keeps the fragment's drawer rows and options menu in step with the drawer. On each state change
 * it rebuilds the row list: the full list when the active view is the booking car, otherwise the
 * list without the booking row. Opening or closing refreshes the host's menu.
 */
package com.lorsalia.whitelabel.carsharing.activity.drawer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {

    final NavigationDrawerFragment fragment;

    DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

        super.onDrawerStateChanged(newState);
        final String state = fragment.session.getActiveAppView();
        // DrawerLayout reports dragging, settling and idle as separate states, so the list is
        // rebuilt several times per open or close.
        if (fragment.session.isBookingCar(state)) {
            fragment.setupDrawerList();
        } else {
            fragment.hideBookingItem();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // getActivity is null once the fragment is no longer added, so the menu refresh is skipped
        // then.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
