/*
 * Empty abstract base over the platform android.app.Fragment, unlike the support-library
 * fragments.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {}
