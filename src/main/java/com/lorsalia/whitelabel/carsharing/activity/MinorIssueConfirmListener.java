/*
 * When the confirm view is clicked, sends the minor issue report by calling sendIssue on the
 * owning MinorIssueActivity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class MinorIssueConfirmListener implements View.OnClickListener {
    final MinorIssueActivity activity;

    MinorIssueConfirmListener(MinorIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendIssue();
    }
}
