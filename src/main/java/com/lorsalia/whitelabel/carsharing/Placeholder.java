/*
 * Empty package-private class with no members or behavior.
 */
package com.lorsalia.whitelabel.carsharing;

class Placeholder {
}
