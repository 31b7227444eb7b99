/*
 * Click handler for the sixth toggle image of the multi settings dialog. It flips that row through
 * toggleSetting6.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ToggleSetting6ClickListener implements View.OnClickListener {
    final MultiSettingsDialogFragment dialog;

    ToggleSetting6ClickListener(MultiSettingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.toggleSetting6();
    }
}
