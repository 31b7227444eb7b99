package com.lorsalia.whitelabel.carsharing;

/**
 * Marker interface with no members.
 */
public interface PlaceholderInterface {
}
