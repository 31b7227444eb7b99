package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

/**
 * The "cost" object of a bike rental. No code reads its fields yet, so Gson fills nothing here and
 * drops the keys of the object.
 */
public class BikeRentalCosts implements Serializable {
}
