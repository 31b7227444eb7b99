/*
 * Click handler that, on any click, asks the held BaseLoginActivity to start login for a result
 * with request code 50.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class MapZoomClickListener
        implements View.OnClickListener {
    final BaseLoginActivity mapActivity;

    MapZoomClickListener(BaseLoginActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(View view) {
        this.mapActivity.startLoginForResult(50);
    }
}
