/*
 * Abstract support Fragment with no members of its own; VehicleFragment and PrePickupFragment
 * extend it.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseDetailFragment extends Fragment {


}
