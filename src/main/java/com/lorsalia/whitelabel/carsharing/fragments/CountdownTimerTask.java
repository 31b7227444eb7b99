/*
 * Runs as one timer tick. It formats the host's remaining countdown as whole minutes, posts that
 * text to the main thread for display and then lowers the countdown by 1000 ms.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class CountdownTimerTask extends TimerTask {
    final BookingMapFragment host;

    CountdownTimerTask(BookingMapFragment host) {
        this.host = host;
    }

    @Override
    public void run() {

        String minutesText;

        // toMinutes truncates, so 125000 ms shows "2m" and 59000 ms shows "0m". A zero or negative
        // value also shows "0m".
        if (host.countdownMillis > 0) {
            minutesText = "" + String.format("%dm",
                    TimeUnit.MILLISECONDS.toMinutes(host.countdownMillis));
        }
        else {
            minutesText = "0m";
        }

        // A TimerTask runs on the timer's own thread, so the text is handed to the main looper
        // before it touches any view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ShowRemainingTimeRunnable(this, minutesText));

        // The text is computed before this decrement, so the first tick shows the starting value.
        // Later ticks keep subtracting past zero, which the check above displays as "0m".
        host.countdownMillis = host.countdownMillis - 1000;
    }
}
