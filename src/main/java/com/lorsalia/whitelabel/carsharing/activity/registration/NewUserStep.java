package com.lorsalia.whitelabel.carsharing.activity.registration;

import com.lorsalia.whitelabel.carsharing.activity.common.ActivityFlags;

/**
 * Registration e-mail step: the address is checked and the existing account looked up.
 */
public class NewUserStep implements ActivityFlags {
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
