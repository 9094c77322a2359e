/*
 * A plain bean for the id and name of whoever verified a knowledge item; Gson maps the JSON keys
 * "id" and "name" onto its fields, and Serializable lets it pass through Java serialization.
 */
package com.talsatra.common.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Who verified a knowledge item.
 */
public class Verifier implements Serializable {
    /**
     * Stays 0 when the JSON has no "id" key, since Gson then leaves the field at its default.
     */
    @SerializedName("id")
    private int mVerifierId;

    @SerializedName("name")
    private String mVerifierName;

    public Verifier() {
    }

    public int getVerifierId() {
        return mVerifierId;
    }

    public void setVerifierId(int verifierId) {
        mVerifierId = verifierId;
    }

    public String getVerifierName() {
        return mVerifierName;
    }

    public void setVerifierName(String verifierName) {
        mVerifierName = verifierName;
    }

    public Verifier(int verifierId, String verifierName) {
        mVerifierId = verifierId;
        mVerifierName = verifierName;
    }
}
