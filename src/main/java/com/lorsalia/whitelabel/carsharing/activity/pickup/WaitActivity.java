/*
 * Timed waiting screen with back disabled. It reads a timeout (30000 ms when absent), an optional
 * forward intent and a showLowerText flag, shows the wait in whole seconds, and schedules one
 * Timer task. When the timer fires it starts the forward intent if one was given, or finishes the
 * screen otherwise. onDestroy cancels the timer so nothing fires after the screen is gone.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WaitActivity extends BaseCarsharingActivity {

    private long timeoutMillis;
    private Timer timer;
    private Intent forwardIntent;

    private void finishOrForward() {
        if (forwardIntent!=null) {
            // This activity is not finished when forwarding, so it stays under the forwarded
            // screen.
            startActivity(forwardIntent);
        } else {
            finish();
        }
    }

    private void startTimer() {
        timer=new Timer();
        // Runs once, after timeoutMillis, on the Timer's own background thread rather than the UI
        // thread.
        timer.schedule(new ForwardTimerTask(), timeoutMillis);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, R.string.cannot_cancel, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        // An absent extra falls back to 30000 ms.
        timeoutMillis = getIntent().getLongExtra("timeout", 30000);
        forwardIntent=getIntent().getParcelableExtra("forwardIntent");
        TextView upperText= (TextView) findViewById(R.id.wait_upper_text);
        // Integer division drops the remainder: 45500 ms shows as 45 seconds.
        upperText.setText(String.format(getResources().getString(R.string.wait_upper_text), timeoutMillis/1000));
        TextView lowerText= (TextView) findViewById(R.id.wait_lower_text);
        // The lower text is shown unless the caller sets showLowerText to false; INVISIBLE keeps
        // its space in the layout.
        if (getIntent().getBooleanExtra("showLowerText", true)) {
            lowerText.setText(Html.fromHtml(getResources().getString(R.string.wait_lower_text)));
        } else {
            lowerText.setVisibility(View.INVISIBLE);
        }
        startTimer();
    }

    @Override
    protected void onDestroy() {
        if (timer!=null) {
            // Cancelling the timer stops a pending forward from starting a screen after this one
            // is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "DO_NOT_TRACK_SCREEN";
    }

    private class ForwardTimerTask extends TimerTask {
        @Override
        public void run() {
            finishOrForward();
        }
    }
}
