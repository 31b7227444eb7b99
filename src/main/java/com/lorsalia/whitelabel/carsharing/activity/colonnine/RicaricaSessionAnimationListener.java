/*
 * Animation listener for RicaricaSessionActivity that prints a line to standard output when an
 * animation ends. Start and repeat events do nothing.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.animation.Animation;

/**
 * Listener per la gestione dell'animazione.
 */

class RicaricaSessionAnimationListener implements
        Animation.AnimationListener {

    final RicaricaSessionActivity activity;


    RicaricaSessionAnimationListener(RicaricaSessionActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        System.out.println("End Animation!");


    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
