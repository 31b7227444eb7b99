/*
 * Click handler that dismisses its dialog and then reloads the app. When the context is a
 * BaseLoginActivity, it asks that activity to start login with request code 51. Otherwise it
 * restarts SplashActivity in a fresh task with the "innerReload" extra set.
 */
package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.lorsalia.whitelabel.carsharing.activity.BaseLoginActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;

/**
 * The Class ReloadClickListener.
 * <p/>
 * Reloads Splash activity
 */
final class ReloadClickListener implements OnClickListener {
    final CustomAlertDialog dialog;
    final Context context;

    ReloadClickListener(CustomAlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (context instanceof BaseLoginActivity){
            ((BaseLoginActivity)context).startLoginForResult(51);
        } else {
            Intent reloadIntent = new Intent(context, SplashActivity.class);
            reloadIntent.putExtra("innerReload", true);
            // CLEAR_TASK with NEW_TASK discards the current back stack, so the splash activity
            // starts alone.
            reloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(reloadIntent);
        }
    }
}
