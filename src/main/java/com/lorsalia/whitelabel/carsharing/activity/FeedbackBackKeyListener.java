/*
 * Dialog key handler that treats the back key as skipping feedback: it closes the dialog and then
 * calls the activity's skipFeedback.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class FeedbackBackKeyListener implements DialogInterface.OnKeyListener {
    final FeedbackNoleggioActivity activity;

    FeedbackBackKeyListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false, so the dialog keeps its default handling for them. Returning
        // true below consumes the back key.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        dialog.dismiss();
        this.activity.skipFeedback();
        return true;
    }
}
