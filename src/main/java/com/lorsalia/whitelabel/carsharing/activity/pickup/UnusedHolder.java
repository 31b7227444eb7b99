/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

class UnusedHolder {
}
