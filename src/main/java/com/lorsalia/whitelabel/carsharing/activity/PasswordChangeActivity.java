/*
 * Lets the user change the account password. onCreate wires the three fields, attaches the
 * watchers that refresh the check icons through getNewPasswordIcon and getRepeatPasswordIcon, and
 * binds the save button to changePassword. changePassword validates locally and starts
 * ChangePasswordTask, with a pending intent from PasswordChangedReceiver, only when both checks
 * pass. That receiver shows a success dialog whose OK closes the screen; on failure it uses the
 * title and text given to it.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.ChangePasswordTask;

/**
 * Changes the account password: current password, new password (8 characters at least, as at
 * login) and its repetition; the icons beside the fields tell whether the new one is valid and
 * whether the repetition matches (Password/ConfirmPasswordFieldWatcher).
 */
public class PasswordChangeActivity extends BaseCarsharingActivity {

    /**
     * The three inputs are assigned in onCreate and stay null until it has run; the validation
     * methods and the icon getters read them.
     */
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText repeatPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        setTitle(R.string.password_change_title);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        oldPasswordEdit = (EditText) findViewById(R.id.password_change_old);
        newPasswordEdit = (EditText) findViewById(R.id.password_change_new);
        repeatPasswordEdit = (EditText) findViewById(R.id.password_change_repeat);
        newPasswordEdit.addTextChangedListener(new PasswordFieldWatcher(this));
        repeatPasswordEdit.addTextChangedListener(new ConfirmPasswordFieldWatcher(this));
        findViewById(R.id.password_change_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private boolean isNewPasswordValid() {
        // Counts characters only: "abc12345" (8 characters) passes and "abc1234" (7) fails; the
        // content is not checked in any other way.
        return newPasswordEdit.getText().length() >= 8;
    }

    private boolean isRepeatPasswordValid() {
        // An empty repetition always fails; otherwise it must equal the new password exactly, case
        // included.
        return repeatPasswordEdit.getText().length() > 0
                && repeatPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString());
    }

    /**
     * Chooses the on or off check drawable from the current text on every call, so the watchers
     * get the current state after each edit.
     */
    int getNewPasswordIcon() {
        return isNewPasswordValid() ? R.drawable.expodrive_btn_check_on_holo_light
                : R.drawable.expodrive_btn_check_off_holo_light;
    }

    int getRepeatPasswordIcon() {
        return isRepeatPasswordValid() ? R.drawable.expodrive_btn_check_on_holo_light
                : R.drawable.expodrive_btn_check_off_holo_light;
    }

    final void changePassword() {
        // The new password is checked before the repetition, so each tap shows at most one error
        // and moves focus to the first failing field.
        if (!isNewPasswordValid()) {
            newPasswordEdit.setError(getString(R.string.login_error_invalid_password));
            newPasswordEdit.requestFocus();
            return;
        }
        if (!isRepeatPasswordValid()) {
            repeatPasswordEdit.setError(getString(R.string.password_change_mismatch));
            repeatPasswordEdit.requestFocus();
            return;
        }
        // The failure title and text go to the receiver, and the screen tracker becomes its
        // listener before the pending intent is taken from it.
        SimpleDialogReceiver receiver = new PasswordChangedReceiver(R.string.password_change_failure_title,
                R.string.password_change_failure_text, null);
        receiver.setListener(getScreenTracker());
        PendingIntent pendingIntent = receiver.getPendingIntent(this);
        // The old password is sent as typed, with no local check; the request's outcome decides
        // whether it was right.
        new ChangePasswordTask(oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString(),
                pendingIntent, this).doExecute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "password";
    }

    private class PasswordChangedReceiver extends SimpleDialogReceiver {

        PasswordChangedReceiver(int titleId, int messageId, View.OnClickListener listener) {
            super(titleId, messageId, listener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Runs on success only; the dialog's OK finishes the activity and returns to the
            // previous screen.
            DialogFactory.createMessageDialog(PasswordChangeActivity.this, R.string.password_change_success_title,
                    getString(R.string.password_change_success_text), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
        }
    }
}
