/*
 * Supplies a fixed set of step flags, the same on every call: not active, visible and not ready,
 * with no state kept.
 */
package com.lorsalia.whitelabel.carsharing.activity.registration;

import com.lorsalia.whitelabel.carsharing.activity.common.ActivityFlags;

/**
 * Registration licence step, whose button activates the account.
 */
public class ActivationStep implements ActivityFlags {
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
