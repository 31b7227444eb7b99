/*
 * Click handler for the first toggle image of the multi settings dialog. It flips that row through
 * toggleSetting1.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ToggleSetting1ClickListener implements View.OnClickListener {
    final MultiSettingsDialogFragment dialog;

    ToggleSetting1ClickListener(MultiSettingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.toggleSetting1();
    }
}
