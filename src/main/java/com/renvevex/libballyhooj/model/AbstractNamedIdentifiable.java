/*
 * Adds a mutable name, which Gson maps to identifiable_name, to the id-based base. Equality and
 * hashing still use only the id, because neither is overridden here.
 */
package com.renvevex.libballyhooj.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class AbstractNamedIdentifiable<T extends Serializable> extends AbstractIdentifiable<T> implements Named, Serializable {

    @SerializedName("identifiable_name")
    public String name;

    public AbstractNamedIdentifiable() {
        super();
    }

    public AbstractNamedIdentifiable(T id, String name) {
        super(id);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
