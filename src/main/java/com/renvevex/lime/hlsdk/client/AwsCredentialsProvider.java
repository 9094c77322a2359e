/*
 * Supplies AWS credentials on request, and an implementation may return null, so callers must
 * check the result.
 */
package com.renvevex.lime.hlsdk.client;

import com.renvevex.libballyhooj.client.models.AwsCredentials;

import org.jetbrains.annotations.Nullable;

public interface AwsCredentialsProvider {
    @Nullable
    AwsCredentials getAwsCredentials();
}
