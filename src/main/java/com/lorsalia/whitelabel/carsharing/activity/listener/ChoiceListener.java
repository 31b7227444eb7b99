/*
 * Single-method listener interface. Implementers receive a View through OnChooses.
 */
package com.lorsalia.whitelabel.carsharing.activity.listener;

import android.view.View;

public interface ChoiceListener {
    void OnChooses(View view);
}
