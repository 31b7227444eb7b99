/*
 * Click handler whose onClick is empty, so a tap on its view has no effect.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
