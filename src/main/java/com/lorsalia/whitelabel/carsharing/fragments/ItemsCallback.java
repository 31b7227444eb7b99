/*
 * Callback that receives the list of ErrorDisplayable errors when onItemsLoaded is invoked.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;

import java.util.List;

public interface ItemsCallback {
    void onItemsLoaded(List<ErrorDisplayable> errors);
}
