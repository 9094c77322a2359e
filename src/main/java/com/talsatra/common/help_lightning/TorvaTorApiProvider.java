/*
 * Supplies identity and credentials for a remote service: the user and workspace ids, and an auth
 * token with a check for expiry within a threshold in seconds. It also covers token refresh, which
 * may throw, the API key, the base URL and optional AWS credentials.
 */
package com.talsatra.common.help_lightning;

import com.renvevex.libballyhooj.client.models.AwsCredentials;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TorvaTorApiProvider {
    @NotNull
    String getUserId();
    int getWorkspaceId();
    boolean isTokenRefreshRequired(int expiryThresholdSeconds);
    void authenticate();
    @NotNull
    String refreshAuthToken() throws Exception;
    @Nullable
    AwsCredentials refreshEnterprise();
    @NotNull
    String getAuthToken();
    @NotNull
    String getApiKey();
    @NotNull
    String getBaseUrl();
    @Nullable
    AwsCredentials getAwsCredentials();
    @Nullable
    String getTranslationFieldUrl();
}
