/*
 * Countdown timer for PrePickupFragment. On each tick it rewrites the fragment's countdownView
 * with the remaining time as mm:ss inside the dettaglio_veicolo_time_left string, and on finish it
 * shows 00:00.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.os.CountDownTimer;

import com.lorsalia.eppy.carsharing.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class CountdownTicker extends CountDownTimer {

    final PrePickupFragment fragment;

    CountdownTicker(PrePickupFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        // The final text skips the string template and shows only the bare zero time.
        fragment.countdownView.setText("00:00");
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // The remaining milliseconds are formatted as a Date counted from the epoch; using UTC
        // keeps the local zone offset out of the minutes and seconds.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss", Locale.getDefault());
        df.setTimeZone(tz);

        // Clamped to 0..1800000 ms (30 minutes), so mm never wraps past an hour; for example
        // 754000 ms formats as 12:34, and 2000000 ms is capped and shows 30:00.
        long msUntilZero = Math.max(0, Math.min(millisUntilFinished, 1800000));
        String timeString = String.format(
                fragment.getResources().getString(R.string.dettaglio_veicolo_time_left),
                df.format(new Date(msUntilZero))
        );

        fragment.countdownView.setText(timeString);
    }
}
