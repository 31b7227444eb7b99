/*
 * When run, calls syncState on the fragment's toggle, reading the toggle field at run time rather
 * than when constructed.
 */
package com.lorsalia.whitelabel.carsharing.activity.drawer;

class DrawerSyncRunnable implements Runnable {

    final NavigationDrawerFragment fragment;

    DrawerSyncRunnable(NavigationDrawerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {

        fragment.drawerToggle.syncState();
    }
}
