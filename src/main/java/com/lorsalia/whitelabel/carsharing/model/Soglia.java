package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

/**
 * One charge threshold in SogliaRicarica.soglie. No code reads its fields yet, so Gson fills
 * nothing here and drops the keys of the element.
 */
public class Soglia implements Serializable {
}
