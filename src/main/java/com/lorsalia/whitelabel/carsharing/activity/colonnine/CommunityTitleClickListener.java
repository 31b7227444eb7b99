package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class CommunityTitleClickListener implements View.OnClickListener {

    final RicaricaSessionActivity activity;
    final CustomAlertDialog dialog;

    CommunityTitleClickListener(RicaricaSessionActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The pending action is set first so it is in place when the next alert shows. This dialog
        // closes last.
        activity.pendingAction2 = activity.getResources().getString(R.string.community_title);
        activity.showAlertDialog();
        dialog.dismiss();
    }
}
