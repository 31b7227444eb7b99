/*
 * Updates the right-hand icons of both password fields each time the confirmation field's text
 * changes.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ConfirmPasswordFieldWatcher implements TextWatcher {
    final PasswordChangeActivity activity;

    ConfirmPasswordFieldWatcher(PasswordChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int right = 0;
        int drawableId = activity.getRepeatPasswordIcon();
        // The confirmation field shows its icon only while it has text; when the field is empty, 0
        // is passed, which removes the right drawable.
        if (s.length() != 0) {
            right = drawableId;
        }
        activity.repeatPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        // The new-password field is refreshed too, always with whatever icon the activity returns,
        // so both indicators are recomputed after each keystroke.
        drawableId = activity.getNewPasswordIcon();
        activity.newPasswordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }
}
