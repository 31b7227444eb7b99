package com.lorsalia.whitelabel.carsharing.activity.calendar;

import android.os.Handler;
import android.os.Message;

class CalendarRefreshHandler extends Handler {

    final CalendarFragment fragment;

    CalendarRefreshHandler(CalendarFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        // Only message code 1 is handled, and it steps the web view back one page. Other codes are
        // ignored.
        if (msg.what == 1) {
            fragment.goBack();
        }
    }
}
