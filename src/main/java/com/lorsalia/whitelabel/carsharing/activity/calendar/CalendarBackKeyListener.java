package com.lorsalia.whitelabel.carsharing.activity.calendar;

import android.view.KeyEvent;
import android.view.View;

class CalendarBackKeyListener implements View.OnKeyListener {

    final CalendarFragment fragment;

    CalendarBackKeyListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back walks the web history first. Only when no history is left does returning false let
        // the host handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
            return true;
        }
        return false;
    }
}
