/*
 * Gson-mapped set of S3 and CloudFront settings and keys. It can turn its three cookie strings
 * into bare values and append them as query parameters to sign a URL.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName

data class AwsCredentials(@SerializedName("s3_region") val s3Region:String,
                          @SerializedName("s3_organization_base_path") val s3OrganizationBasePath:String,
                          @SerializedName("cloudfront_url") val cloudFrontUrl:String,
                          @SerializedName("s3_cookie_signature") val s3CookieSignature:String,
                          @SerializedName("s3_cookie_policy") val s3CookiePolicy:String,
                          @SerializedName("s3_cookie_key_id") val s3CookieKeyId:String,
                          @SerializedName("s3_cookie_expiration") val s3CookieExpiration:Int,
                          @SerializedName("session_token") val sessionToken:String,
                          @SerializedName("s3_bucket") val bucketName:String,
                          @SerializedName("secret_access_key") val secretAccessKey:String,
                          @SerializedName("access_key_id") val accessKeyId:String) {

    /**
     * Removes the cookie-name prefix wherever it appears, and a value without it comes back
     * unchanged; the next two getters do the same for their own prefixes.
     */
    fun getClearCookieSignature() : String {
        return s3CookieSignature.replace("CloudFront-Signature=", "")
    }

    fun getClearCookiePolicy() : String {
        return s3CookiePolicy.replace("CloudFront-Policy=", "")
    }

    fun getClearCookieKeyId() : String {
        return s3CookieKeyId.replace("CloudFront-Key-Pair-Id=", "")
    }

    fun getSignedUrl(url:String) : String {

        return "$url?Policy=${getClearCookiePolicy()}&Signature=${getClearCookieSignature()}&Key-Pair-Id=${getClearCookieKeyId()}"
    }
}
