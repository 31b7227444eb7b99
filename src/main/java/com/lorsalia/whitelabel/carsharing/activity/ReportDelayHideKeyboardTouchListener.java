/*
 * On touch, hides the soft keyboard using the delayMinutes field's window token, then returns
 * false so the touched view still handles the event.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ReportDelayHideKeyboardTouchListener implements View.OnTouchListener {
    final ReportDelayActivity activity;

    ReportDelayHideKeyboardTouchListener(ReportDelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When getSystemService yields no manager, the keyboard is left as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.activity.delayMinutes.getWindowToken(), 0);
        }
        return false;
    }
}
