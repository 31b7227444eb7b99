/*
 * Click listener that stores the community_title string in the drawer activity's communityTitle
 * field, then calls showErrorAlert and finally dismisses its dialog. The field is written first,
 * so showErrorAlert runs with the updated title.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DrawerCommunityTitleListener implements View.OnClickListener {
    final DrawerActivity activity;
    final CustomAlertDialog dialog;

    DrawerCommunityTitleListener(DrawerActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.activity.communityTitle = this.activity.getResources().getString(R.string.community_title);
        this.activity.showErrorAlert();
        this.dialog.dismiss();
    }

}
