/*
 * Click handler for the third toggle image of the multi settings dialog. It flips that row through
 * toggleSetting3.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ToggleSetting3ClickListener implements View.OnClickListener {
    final MultiSettingsDialogFragment dialog;

    ToggleSetting3ClickListener(MultiSettingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.toggleSetting3();
    }
}
