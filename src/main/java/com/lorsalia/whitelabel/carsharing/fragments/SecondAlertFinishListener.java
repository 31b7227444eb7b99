/*
 * Keeps only its DropoffButtonClickListener owner, so the fragment and its activity are looked up
 * when the button is clicked, not when the listener is built.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Dialog button that calls finish() on owner.fragment.getActivity().
 */
class SecondAlertFinishListener implements View.OnClickListener {

    final DropoffButtonClickListener owner;

    SecondAlertFinishListener(DropoffButtonClickListener owner) {
        this.owner = owner;

    }

    @Override
    public void onClick(View v) {
        owner.fragment.getActivity().finish();
    }
}
