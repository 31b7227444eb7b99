/*
 * Click handler for the second toggle image of the multi settings dialog. It flips that row
 * through toggleSetting2.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ToggleSetting2ClickListener implements View.OnClickListener {
    final MultiSettingsDialogFragment dialog;

    ToggleSetting2ClickListener(MultiSettingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.toggleSetting2();
    }
}
