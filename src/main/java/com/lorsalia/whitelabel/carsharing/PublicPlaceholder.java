/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.lorsalia.whitelabel.carsharing;

public class PublicPlaceholder
{
}
