/*
 * Empty marker interface; it declares nothing for implementers to provide.
 */
package com.lorsalia.whitelabel.carsharing.map;

public interface MapModeTag {
}
