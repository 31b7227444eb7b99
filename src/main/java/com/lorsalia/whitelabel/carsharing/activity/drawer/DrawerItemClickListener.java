/*
 * Forwards each tap on a drawer row to the fragment's selectItem with the row position; the row id
 * argument is not used.
 */
package com.lorsalia.whitelabel.carsharing.activity.drawer;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final NavigationDrawerFragment fragment;

    DrawerItemClickListener(NavigationDrawerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int
            position, long id) {

        fragment.selectItem(position);

    }
}
