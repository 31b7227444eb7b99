/*
 * Starts a login from the keyboard when the login action id or IME_NULL arrives; IME_NULL is what
 * a hardware Enter key reports.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity parent) {
        this.activity = parent;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            activity.attemptLogin();
            // Returning true consumes the action; any other id returns false and falls through to
            // default handling.
            return true;
        }
        return false;
    }
}
