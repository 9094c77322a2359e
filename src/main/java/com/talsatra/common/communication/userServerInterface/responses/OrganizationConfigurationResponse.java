/*
 * Holds an organization's configuration as read from a JSON reply. Gson fills each private field
 * from the key named in its @SerializedName annotation, and the class has only getters, so values
 * are set during deserialization and read afterwards. No field has an initializer, so any key
 * missing from the JSON leaves its field null.
 */
package com.talsatra.common.communication.userServerInterface.responses;

import com.talsatra.common.entities.configuration.BrandingConfiguration;
import com.talsatra.common.entities.configuration.KnowledgeConfiguration;
import com.talsatra.common.entities.configuration.SecurityConfig;
import com.talsatra.common.model.BaseField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrganizationConfigurationResponse implements Serializable
{
    @SerializedName("knowledgeConfiguration")
    private KnowledgeConfiguration mKnowledgeConfiguration;

    @SerializedName("securityConfig")
    private SecurityConfig mSecurityConfig;

    @SerializedName("customFields")
    private List<BaseField> mCustomFields;

    @SerializedName("brandingConfiguration")
    private BrandingConfiguration mBrandConfig;

    @SerializedName("customFieldsKnowledge")
    private List<BaseField> mCustomFieldsKnowledge;

    /**
     * Boxed Long rather than long, so a reply without this key yields null instead of zero;
     * callers must check for null before unboxing the result of getAssetResetTimestamp.
     */
    @SerializedName("assetResetTimestamp")
    private Long assetResetTimestamp;

    public KnowledgeConfiguration getKnowledgeConfiguration()
    {
        return mKnowledgeConfiguration;
    }

    public SecurityConfig getSecurityConfig()
    {
        return mSecurityConfig;
    }

    public List<BaseField> getCustomFields()
    {
        return mCustomFields;
    }

    public BrandingConfiguration getBrandConfig()
    {
        return mBrandConfig;
    }

    public List<BaseField> getCustomFieldsKnowledge()
    {
        return mCustomFieldsKnowledge;
    }

    public Long getAssetResetTimestamp() {
        return assetResetTimestamp;
    }
}
