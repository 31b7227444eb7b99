/*
 * Empty package-private class with no members and no behaviour.
 */
package com.lorsalia.whitelabel.carsharing.service;

class Placeholder {}
