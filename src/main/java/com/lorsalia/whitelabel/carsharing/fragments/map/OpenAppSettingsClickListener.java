/*
 * Dismisses the dialog and opens the system details page for this app, where its permissions can
 * be changed.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class OpenAppSettingsClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;
    final CustomAlertDialog dialog;
    final Activity activity;

    OpenAppSettingsClickListener(ChargingMapFragment owner, CustomAlertDialog dialog, Activity activity) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uri.fromParts builds a package: URI from the activity's package name, and the settings
        // screen uses it to pick the app to show.
        intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
        this.owner.startActivity(intent);
    }
}
