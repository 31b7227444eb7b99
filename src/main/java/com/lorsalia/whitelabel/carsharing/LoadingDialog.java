/*
 * Wraps one spinning ProgressDialog that shows either a loading text or a position-check text
 * taken from resources.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.ProgressDialog;
import android.content.Context;

import com.lorsalia.eppy.carsharing.R;

public class LoadingDialog {

    private String message;
    private String checkingPositionMessage;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
    	dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        message = context.getString(R.string.label_loading);
        checkingPositionMessage = context.getString(R.string.label_checking_your_position);
        if (dialog != null) {
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setProgressPercentFormat(null);
            dialog.setProgressNumberFormat(null);
            // Not cancelable, so the back key does not close it; callers must call dismiss.
            dialog.setCancelable(false);
        }
    }

    /**
     * The given text permanently replaces the stored loading message, so later showLoading calls
     * reuse it.
     */
    public void showMessage(String m) {
        this.message = m;
        if (dialog != null) {
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public void showLoading() {
        if (dialog != null) {
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Leaves the stored loading message untouched, so a later showLoading shows that message
     * again.
     */
    public void showCheckingPosition() {
        if (dialog != null) {
            dialog.setMessage(checkingPositionMessage);
            dialog.show();
        }
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.setMessage(message);
        }
    }
}
