/*
 * Dagger module that provides an OkHttpClient with one interceptor. For each request the
 * interceptor reads the current credentials from HLClient. If the request URL contains their
 * cloudFrontUrl, it appends CloudFront's Policy, Key-Pair-Id and Signature query parameters and
 * sends the rebuilt request. Otherwise it forwards the request unchanged.
 */
package com.renvevex.lime.di

import androidx.compose.runtime.internal.StabilityInferred
import com.renvevex.lime.hlsdk.client.HLClient
import dagger.Module
import dagger.Provides
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

@Module
@StabilityInferred(parameters = 1)
object TalsatraModule {
    /**
     * Unscoped, so every injection calls this method and gets a new client.
     */
    @Provides
    fun getCustomHttpClient(): OkHttpClient {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val requestUrl = chain.request().url.toString()
                    // Credentials are read on every request, so changes take effect on the next
                    // call. Null credentials skip the parameters.
                    val awsCredentials = HLClient.getAwsCredentials()
                    // Matching is a substring test on the whole URL string, query included.
                    return if (awsCredentials != null && requestUrl.contains(awsCredentials.cloudFrontUrl)) {
                        // addQueryParameter appends, so a URL that already has these names ends up
                        // with each one twice.
                        val updatedURL = chain.request().url.newBuilder()
                            .addQueryParameter(awsPolicyKey, awsCredentials.getClearCookiePolicy())
                            .addQueryParameter(
                                awsKeyPairIdKey,
                                awsCredentials.getClearCookieKeyId()
                            )
                            .addQueryParameter(
                                awsSignatureKey,
                                awsCredentials.getClearCookieSignature()
                            )
                            .build()

                        // Only the URL changes; method, headers and body are kept from the
                        // original request.
                        val updatedRequest = chain.request().newBuilder().url(updatedURL).build()
                        chain.proceed(updatedRequest)
                    } else
                        chain.proceed(chain.request())
                }
            }
            ).build()
    }

    private const val awsPolicyKey = "Policy"
    private const val awsKeyPairIdKey = "Key-Pair-Id"
    private const val awsSignatureKey = "Signature"
}
