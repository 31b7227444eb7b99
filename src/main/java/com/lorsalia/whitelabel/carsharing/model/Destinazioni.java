package com.lorsalia.whitelabel.carsharing.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A destination parking area from users/self/destinations, bound to the JSON keys "id" and
 * "nome". Spinners show the name; two destinations are equal when their ids are.
 */
public class Destinazioni implements Serializable {
    @SerializedName("id")
    private Long id;
    @SerializedName("nome")
    private String nome;

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Destinazioni)) {
            return false;
        }
        Destinazioni other = (Destinazioni) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nome;
    }
}
