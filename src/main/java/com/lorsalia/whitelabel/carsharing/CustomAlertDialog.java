package com.lorsalia.whitelabel.carsharing;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodeValuePair;

/**
 * The app's alert: an optional header icon, title, message, an optional spinner of
 * ErrorCodeValuePair and up to two buttons. The buttons take View.OnClickListener, so each
 * listener dismisses the dialog itself when it should close; a button set with a null listener
 * just dismisses.
 */
public class CustomAlertDialog extends Dialog {

    private final ImageView headerIcon;
    private final TextView titleView;
    private final TextView messageView;
    private final Spinner spinner;
    private final LinearLayout buttonBar;
    private final Button positiveButton;
    private final Button negativeButton;

    private int positiveIcon = -1;
    private int negativeIcon = -1;
    private int thirdIcon = -1;
    private boolean iconsVisible = true;
    private boolean wideButtons = false;
    private boolean singleButton = false;

    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        headerIcon = (ImageView) findViewById(R.id.custom_alert_header_icon);
        titleView = (TextView) findViewById(R.id.custom_alert_title);
        messageView = (TextView) findViewById(R.id.custom_alert_message);
        spinner = (Spinner) findViewById(R.id.custom_alert_spinner);
        buttonBar = (LinearLayout) findViewById(R.id.custom_alert_buttons);
        positiveButton = (Button) findViewById(R.id.custom_alert_positive);
        negativeButton = (Button) findViewById(R.id.custom_alert_negative);
    }

    @Override
    public void setTitle(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Plain text or a Spanned (e.g. Html.fromHtml); an empty message hides the text.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int messageRes) {
        setMessageResource(messageRes);
    }

    /**
     * Shows the view between the message and the buttons.
     */
    public void setView(View view) {
        LinearLayout content = (LinearLayout) buttonBar.getParent();
        content.addView(view, content.indexOfChild(buttonBar));
    }

    public void setMessageResource(int messageRes) {
        setMessage(getContext().getText(messageRes));
    }

    public void setPositiveButton(int labelRes, View.OnClickListener listener) {
        setupButton(positiveButton, labelRes, listener);
    }

    public void setNegativeButton(int labelRes, View.OnClickListener listener) {
        setupButton(negativeButton, labelRes, listener);
        updateButtons();
    }

    public void setConfirmButton(int labelRes, View.OnClickListener listener) {
        setPositiveButton(labelRes, listener);
    }

    private void setupButton(Button button, int labelRes, View.OnClickListener listener) {
        button.setText(labelRes);
        if (listener != null) {
            button.setOnClickListener(listener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        button.setVisibility(View.VISIBLE);
        updateButtons();
    }

    /**
     * Icons for the positive button, the negative button and the header; -1 means none.
     */
    public void setIconResources(int positiveIconRes, int negativeIconRes, int headerIconRes) {
        this.positiveIcon = positiveIconRes;
        this.negativeIcon = negativeIconRes;
        this.thirdIcon = headerIconRes;
        updateButtons();
    }

    public void setButtonIcons(int positiveIconRes, int negativeIconRes, int headerIconRes) {
        setIconResources(positiveIconRes, negativeIconRes, headerIconRes);
    }

    public void setHeaderIcon(int positiveIconRes, int negativeIconRes, int headerIconRes) {
        setIconResources(positiveIconRes, negativeIconRes, headerIconRes);
    }

    public void setImage(int positiveIconRes, int negativeIconRes, int headerIconRes) {
        setIconResources(positiveIconRes, negativeIconRes, headerIconRes);
    }

    public void setIconsVisible(boolean visible) {
        this.iconsVisible = visible;
        updateButtons();
    }

    public void setImageVisible(boolean visible) {
        setIconsVisible(visible);
    }

    /**
     * Wide buttons share the whole width of the dialog instead of sitting at its end.
     */
    public void setWideButtons(boolean wide) {
        this.wideButtons = wide;
        updateButtons();
    }

    /**
     * Shows only the positive button, as wide as the dialog.
     */
    public void setSingleButton(boolean single) {
        this.singleButton = single;
        updateButtons();
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    private void updateButtons() {
        if (singleButton) {
            negativeButton.setVisibility(View.GONE);
        }
        boolean wide = wideButtons || singleButton;
        int width = wide ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
        float weight = wide ? 1f : 0f;
        positiveButton.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        negativeButton.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight));

        positiveButton.setCompoundDrawablesWithIntrinsicBounds(iconsVisible && positiveIcon != -1 ? positiveIcon : 0, 0, 0, 0);
        negativeButton.setCompoundDrawablesWithIntrinsicBounds(iconsVisible && negativeIcon != -1 ? negativeIcon : 0, 0, 0, 0);
        if (iconsVisible && thirdIcon != -1) {
            headerIcon.setImageResource(thirdIcon);
            headerIcon.setVisibility(View.VISIBLE);
        } else {
            headerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a spinner with the given choices (e.g. the car pooling refuse reasons); a null adapter
     * leaves it hidden.
     */
    public void setSpinnerAdapter(ArrayAdapter<ErrorCodeValuePair> adapter) {
        spinner.setAdapter(adapter);
        spinner.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
    }

    public void setAdapter(ArrayAdapter<ErrorCodeValuePair> adapter) {
        setSpinnerAdapter(adapter);
    }

    /**
     * The spinner's current choice, or null when there is no spinner or nothing is selected.
     */
    public ErrorCodeValuePair getSelectedPair() {
        return (ErrorCodeValuePair) spinner.getSelectedItem();
    }

    public ErrorCodeValuePair getSelectedItem() {
        return getSelectedPair();
    }
}
