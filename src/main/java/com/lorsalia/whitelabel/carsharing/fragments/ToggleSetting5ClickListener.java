/*
 * Click handler for the fifth toggle image of the multi settings dialog. It flips that row through
 * toggleSetting5.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ToggleSetting5ClickListener implements View.OnClickListener {
    final MultiSettingsDialogFragment dialog;

    ToggleSetting5ClickListener(MultiSettingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.toggleSetting5();
    }
}
