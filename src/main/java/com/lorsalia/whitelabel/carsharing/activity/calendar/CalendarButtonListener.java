package com.lorsalia.whitelabel.carsharing.activity.calendar;

import android.view.View;

class CalendarButtonListener implements View.OnClickListener {
    final CalendarWebViewClient owner;

    CalendarButtonListener(CalendarWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The callback is read from the fragment at click time, not captured when the listener is
        // built.
        owner.fragment.callback.onDismiss();
    }
}
