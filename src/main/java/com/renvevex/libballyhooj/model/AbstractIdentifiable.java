/*
 * Base for objects identified by a serializable id, which Gson maps to the key identifiable_id.
 * Equality and hashing depend on that id alone.
 */
package com.renvevex.libballyhooj.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class AbstractIdentifiable<T extends Serializable> implements Identifiable<T>, Serializable {

    @SerializedName("identifiable_id")
    public T id;

    public AbstractIdentifiable() {}

    public AbstractIdentifiable(T id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An object with a null id equals only itself, even when compared with another object
        // whose id is also null.
        if (o instanceof AbstractIdentifiable && getId() != null) {
            AbstractIdentifiable<?> that = (AbstractIdentifiable<?>) o;
            // The ids must match and one class must be a subclass of the other, so sibling
            // subclasses with the same id are not equal.
            return getId().equals(that.getId()) && (getClass().isAssignableFrom(that.getClass()) || that.getClass().isAssignableFrom(getClass()));
        } else {
            return false;
        }
    }

    @Override
    public T getId() {
        return id;
    }

    @Override
    public int hashCode() {
        T id = getId();
        return id == null ? 0 : id.hashCode();
    }

    public void setId(T id) {
        this.id = id;
    }
}
