package com.lorsalia.whitelabel.carsharing.activity.common;

/**
 * Read-only state flags that an implementer reports independently of one another.
 */
public interface ActivityFlags {
    boolean isActive();
    boolean isVisible();
    boolean isReady();
}
