/*
 * Shows a stored message as a TextView error and moves focus to that view so the flagged field is
 * brought forward.
 */
package com.lorsalia.whitelabel.carsharing.validation;

import android.widget.TextView;

public class TextViewErrorDisplay implements ErrorDisplayable {

    TextView view;
    String message;

    public TextViewErrorDisplay(TextView view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public void showError() {
        view.setError(getMessage());
        view.requestFocus();
    }

    public String getMessage() {
        return message;
    }

}
