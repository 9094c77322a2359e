/*
 * Base for models that carry an owner id, which Gson reads and writes under the JSON key "owner",
 * on top of a String-keyed identifiable base.
 */
package com.renvevex.libballyhooj.gss.models;

import com.google.gson.annotations.SerializedName;
import com.renvevex.libballyhooj.model.AbstractIdentifiable;

public abstract class Ownable extends AbstractIdentifiable<String> {

   @SerializedName("owner") public String owner;

    public String getOwner() {
        return owner;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
}
