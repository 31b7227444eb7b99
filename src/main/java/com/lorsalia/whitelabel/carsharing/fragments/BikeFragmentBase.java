/*
 * Empty abstract base for support-library fragments, declaring no members.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

public abstract class BikeFragmentBase extends android.support.v4.app.Fragment {

}
