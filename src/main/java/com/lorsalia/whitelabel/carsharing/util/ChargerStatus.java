/*
 * Maps a status code to a localized label from the activity's resources. The match is exact and
 * case-sensitive against six fixed codes.
 */
package com.lorsalia.whitelabel.carsharing.util;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lorsalia.eppy.carsharing.R;

public class ChargerStatus {

    public static String getStatusText(String status, Activity activity) {
        Resources resources = null;

        if(activity != null) {
            resources = activity.getResources();
        }

        // A null activity, an empty or null status, or any code not listed below falls through to
        // the empty string, so callers never receive null.
        if (!TextUtils.isEmpty(status) && resources != null) {

            if (status.equals("AVAILABLE")) {
                return resources.getString(R.string.colonnina_stato_disponibile);
            } else if (status.equals("BUSY")) {
                return resources.getString(R.string.colonnina_stato_occupata);
            } else if (status.equals("STARTING")) {
                return resources.getString(R.string.stato_ricarica_in_avvio);
            } else if (status.equals("IN_PROGRESS")) {
                return resources.getString(R.string.stato_ricarica_in_corso);
            } else if (status.equals("FINISHING")) {
                return resources.getString(R.string.stato_ricarica_al_termine);
            } else if (status.equals("FINISHED")) {
                return resources.getString(R.string.stato_ricarica_terminata);
            }
        }
        return "";
    }
}
