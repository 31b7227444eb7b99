/*
 * Serializable pair of strings with value-based equality. equals requires the exact same class and
 * compares both fields, treating two nulls as equal, and hashCode combines the two field hashes
 * with the multiplier 31.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import java.io.Serializable;

public class StringPair implements Serializable {
    private String first;
    private String second;

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass never equals a plain
        // StringPair.
        if (StringPair.class != obj.getClass()) {
            return false;
        }
        StringPair other = (StringPair) obj;
        if (this.second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!this.second.equals(other.second)) {
            return false;
        }
        if (this.first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!this.first.equals(other.first)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // The result is (31 + h(second)) * 31 + h(first), where a null field hashes to 0; with
        // both fields null this gives 31 * 31 = 961.
        int result = (this.second == null ? 0 : this.second.hashCode()) + 31;
        if (this.first != null) {
            i = this.first.hashCode();
        }
        return (result * 31) + i;
    }
}
