package com.lorsalia.whitelabel.carsharing.activity.registration;

import com.lorsalia.whitelabel.carsharing.activity.common.ActivityFlags;

/**
 * Registration personal data step, after the account of the e-mail was found.
 */
public class ExistingUserStep implements ActivityFlags {
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
