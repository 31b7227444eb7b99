/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.lorsalia.whitelabel.carsharing;

class PackagePlaceholder
{
}
