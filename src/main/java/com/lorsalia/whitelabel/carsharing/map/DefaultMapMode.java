/*
 * Marker type for MapModeTag with no members, so it adds no behaviour.
 */
package com.lorsalia.whitelabel.carsharing.map;

public class DefaultMapMode implements MapModeTag {
}
