/*
 * Empty class with no fields, constructors or methods beyond the default.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class EmptyHolder {
}
