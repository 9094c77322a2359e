/*
 * Carries one flag that Gson reads from the "supportOffline" key; with no initializer, it is false
 * when the key is absent.
 */
package com.talsatra.common.entities.configuration;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KnowledgeConfiguration implements Serializable
{
    private final String LOG_TAG = KnowledgeConfiguration.class.getSimpleName();

    @SerializedName("supportOffline")
    private boolean mSupportOffline;


    public boolean getSupportOffline()
    {
        return mSupportOffline;
    }
}
