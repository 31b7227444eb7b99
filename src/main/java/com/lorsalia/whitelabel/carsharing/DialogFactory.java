package com.lorsalia.whitelabel.carsharing;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;

/**
 * A factory for creating Dialog objects.
 */
public class DialogFactory {

    /**
     * Creates a new Dialog object.
     *
     * @param context
     *            the context
     * @param title
     *            the title
     * @param message
     *            the message
     * @param btnAction
     *            the btn action
     * @return the dialog
     */
    public static Dialog createMessageDialog(Context context, int title,
                                             String message, OnClickListener btnAction) {
        // With a null btnAction, Close just dismisses. A given btnAction replaces that, so it must
        // dismiss the dialog itself if needed.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setWideButtons(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (btnAction != null) {
            dialog.setPositiveButton(R.string.button_close, btnAction);
        } else {
            dialog.setPositiveButton(R.string.button_close,
                    new GenericCloseListener(dialog));
        }
        return dialog;
    }

    /**
     * Creates the location error dialog.
     *
     * @param context
     *            the context
     * @param btnAction
     *            the btn action
     * @return the dialog
     */
    public static Dialog createLocationErrorDialog(Context context,
                                                   OnClickListener btnAction) {
        // Fixed title and message; the Close button follows the same null rule as
        // createMessageDialog.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setWideButtons(true);
        dialog.setTitle(R.string.unable_to_acquire_location_title);
        dialog.setMessageResource(R.string.unable_to_acquire_location);

        if (btnAction != null) {
            dialog.setPositiveButton(R.string.button_close, btnAction);
        } else {
            dialog.setPositiveButton(R.string.button_close,
                    new LocationErrorCloseListener(dialog));
        }

        return dialog;
    }

    /**
     * Creates a minor issue dialog.
     *
     * @param context
     *            the context
     * @param btnAction
     *            the btn action
     * @return the dialog
     */
    public static Dialog createMinorIssueDialog(Context context,
                                                OnClickListener btnAction) {
        // Fixed title and message; the Close button follows the same null rule as
        // createMessageDialog.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setWideButtons(true);
        dialog.setTitle(R.string.road_assistance_minor_issue_alert_title);
        dialog.setMessageResource(R.string.road_assistance_minor_issue_alert_message);
        if (btnAction != null) {
            dialog.setPositiveButton(R.string.button_close, btnAction);
        } else {
            dialog.setPositiveButton(R.string.button_close,
                    new MinorIssueCloseListener(dialog));
        }
        return dialog;
    }

    /** Creates a call assistance confirm dialog.
     * 
     * @param context the context
     * @param listener not used
     * @return the dialog
     */
    public static Dialog createCallAssistanceDialog(Context context, OnClickListener listener) {
        // The listener argument is ignored. Shown from the dropoff info or pickup confirm screens,
        // the message switches to the pickup/dropoff variant. The only button places the call and
        // dismisses, and buttons are not wide.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        if (context instanceof DropoffInfoActivity || context instanceof PickupConfermaActivity) {
            dialog.setMessageResource(R.string.confirm_call_assistance_alert_message_pickup_dropoff);
        } else {
            dialog.setMessageResource(R.string.confirm_call_assistance_alert_message);
        }

        dialog.setPositiveButton(R.string.button_call, new CallCenterListener(context, dialog));

        return dialog;
    }

    /**
     * Creates a new Dialog object with wide buttons and custom title.
     *
     * @param context
     *            the context
     * @param title
     *            the title
     * @param message
     *            the message
     * @param btnAction
     *            the btn action
     * @return the dialog
     */
    public static Dialog createTitledMessageDialog(Context context, int title,
            String message, OnClickListener btnAction) {
        // Same as createMessageDialog apart from the listener class used for the default Close
        // action.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setWideButtons(true);
        dialog.setMessage(message);
        dialog.setTitle(title);

        if (btnAction != null) {
            dialog.setPositiveButton(R.string.button_close, btnAction);
        } else {
            dialog.setPositiveButton(R.string.button_close,
                    new DialogCloseListener(dialog));
        }

        return dialog;
    }

    /**
     * Creates a new Dialog object containing co2 alert text.
     *
     * @param context
     *            the context
     * @return the dialog
     */
    public static Dialog createCo2AlertDialog(Context context) {
        // Takes no listener: Close always just dismisses.
        CustomAlertDialog dialog = new CustomAlertDialog(context);

        dialog.setTitle(R.string.co2_alert_title);
        dialog.setMessageResource(
                R.string.co2_alert_text);

        dialog.setPositiveButton(R.string.button_close, new Co2CloseListener(
                dialog));

        return dialog;
    }

    /**
     * Creates a new Dialog object with a custom generic error message.
     *
     * @param context
     *            the context
     * @param title
     *            the title
     * @param messageId
     *            the message id
     * @param btnAction
     *            the btn action
     * @return the dialog
     */
    public static Dialog createErrorDialog(Context context, int title,
            int messageId, OnClickListener btnAction) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);

        dialog.setWideButtons(true);
        dialog.setMessageResource(messageId);
        dialog.setTitle(title);

        // For the startup error and the session expired message, btnAction is ignored and Close
        // reloads, either through login or the splash screen.
        if (messageId == R.string.splash_dialog_startup_error
                || messageId == R.string.sessione_scaduta_msg) {
            dialog.setPositiveButton(R.string.button_close,
                    new ReloadClickListener(dialog, context));

            // the reset button is offered only for the startup error
            if (messageId == R.string.splash_dialog_startup_error) {
                dialog.setNegativeButton(R.string.button_reset,
                        new ResetClickListener(dialog, context));
            }

        } else {
            // For any other message, the usual rule applies: btnAction if given, otherwise a plain
            // dismiss.
            if (btnAction != null) {
                dialog.setPositiveButton(R.string.button_close, btnAction);
            } else {
                dialog.setPositiveButton(R.string.button_close,
                        new DefaultCloseListener(dialog));
            }
        }

        return dialog;
    }

    /**
     * Creates a new Dialog object with a custom generic error message with
     * retry option.
     *
     * @param context
     *            the context
     * @param title
     *            the title
     * @param messageId
     *            the message id
     * @param cancelAction
     *            the cancel action
     * @param retryAction
     *            the retry action
     * @return the dialog
     */
    public static Dialog createRetryDialog(Context context, int title,
            int messageId, OnClickListener cancelAction,
            OnClickListener retryAction) {
        // Neither button gets a default dismiss. Both listeners are passed exactly as given, so
        // closing the dialog is up to them.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setMessageResource(messageId);
        dialog.setTitle(title);

        dialog.setNegativeButton(R.string.button_close, cancelAction);
        dialog.setPositiveButton(R.string.button_retry, retryAction);

        return dialog;
    }

    /**
     * The layout must contain R.id.alert_error_call_assistance_btn, otherwise btnCall is null and
     * highlightText throws.
     */
    public static Dialog createCallAssistanceRetryDialog(Context context, int layout,
            int title, int messageId, OnClickListener cancelAction,
            OnClickListener retryAction) {
        View errorLayout = LayoutInflater.from(context).inflate(layout, null);
        TextView btnCall = (TextView) errorLayout
                .findViewById(R.id.alert_error_call_assistance_btn);

        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(messageId);
        dialog.setView(errorLayout);
        dialog.setNegativeButton(R.string.button_close, cancelAction);
        dialog.setPositiveButton(R.string.button_retry, retryAction);
        // The label_for_call substring of the button text becomes black_corporate, bold and
        // underlined. Tapping it cancels the dialog and requests the call permission.
        SpanHelper.highlightText(btnCall, context.getResources().getString(R.string.label_for_call),
                context.getResources().getColor(R.color.black_corporate),
                new CallAssistanceErrorListener(dialog, context));

        return dialog;
    }

    /**
     * Shows the dialog itself and always returns null, so callers must not use the return value.
     * The message is parsed as HTML, and the title and confirm button share one string.
     */
    public static Dialog createNewBookingConfirmDialog(Context context, OnClickListener confirmAction, String priceWithDiscountWord) {
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.label_new_booking_confirm));
        dialog.setMessage(Html.fromHtml(priceWithDiscountWord));
        dialog.setPositiveButton(R.string.label_new_booking_confirm, confirmAction);
        dialog.setNegativeButton(R.string.label_new_booking_cancel, new NewBookingCancelListener(dialog));
        dialog.show();
        return null;
    }

}
