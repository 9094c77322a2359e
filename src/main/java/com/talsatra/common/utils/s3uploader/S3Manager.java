/*
 * Builds S3 folder paths and object keys under the organization's base path, and decides whether
 * requests need a signed cookie. Both read the AwsCredentials held by the application's API
 * provider; when that object is null, the cookie is empty and there is no base prefix. A cookie is
 * required only when the stored organization configuration sets the bucket security level to
 * "SECURE". The holder class creates one instance lazily, while the path helpers are static.
 */
package com.talsatra.common.utils.s3uploader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.CloudFrontConverter;
import com.talsatra.common.utils.JavaUtils;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

import java.io.File;

public class S3Manager {


    public static final String REMOTE_PATH_SEPARATOR = "/";
    /**
     * File.separator is "/" on Android, which matches REMOTE_PATH_SEPARATOR.
     */
    public static final String TICKET_TASK_BUCKET = "Ticket_tasks" + File.separator + "values";
    public static final String SCENES_BUCKET = "spatial_scenes/ar_scenes";
    public static final String SCENE_IMAGES_BUCKET = "spatial_scenes/images";
    private static final String TAG = "S3Manager";
    private static final String SPATIAL_SCENES_PARENT_FOLDER = "spatial_scenes";
    public static final String HEADER_COOKIE = "Cookie";
    private S3Manager() {
    }

    public static S3Manager getInstance() {
        return S3ManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class S3ManagerHolder {

        public static final S3Manager INSTANCE = new S3Manager();
    }

    /**
     * Returns "" when no cookie is required or no credentials exist. Otherwise it joins the key
     * id, policy and signature with "; ", giving for example "k; p; s".
     */
    public String getAuthCookieStr() {
        if (!isAuthCookieRequired())
            return "";
        AwsCredentials awsCredentials = BaseTalsaTraApplication.getInstance().getHLApiProvider().getAwsCredentials();
        String cookieStr = "";
        if (awsCredentials != null) {
            cookieStr = TextUtils.join("; ", new String[]{awsCredentials.getS3CookieKeyId(), awsCredentials.getS3CookiePolicy(),
                    awsCredentials.getS3CookieSignature()});
        }
        return cookieStr;
    }

    public boolean isAuthCookieRequired() {
        OrganizationConfigurationResponse configResponse = PersistenceManager.getInstance().getOrganizationConfiguration();
        // Every step is null-checked, so a missing configuration or security section means no
        // cookie is required.
        return configResponse != null && configResponse.getSecurityConfig() != null && JavaUtils.equals(configResponse.getSecurityConfig().getBucketSecurityLevel(), "SECURE");
    }

    @NonNull
    public static String generateFolderPathFromSubPath(String folderSubPathSuffix) {
        AwsCredentials awsCredentials = BaseTalsaTraApplication.getInstance().getHLApiProvider().getAwsCredentials();
        String basePathPrefix = awsCredentials != null ? awsCredentials.getS3OrganizationBasePath() : "";
        String folder = basePathPrefix + ((folderSubPathSuffix == null) ? "" : folderSubPathSuffix);
        if (!folder.isEmpty() && !folder.endsWith(REMOTE_PATH_SEPARATOR)) {
            folder += REMOTE_PATH_SEPARATOR;
        }
        return folder;
    }

    public static String getTicketTaskValuesFileKey(String ticketTaskUuid) {
        return ticketTaskUuid + ".json";
    }

    /**
     * Combines the ticket-task folder with "<uuid>.json" through CloudFrontConverter.
     */
    public static String getValuesUrlFromTicketTaskUuid(String ticketTaskUuid) {
        return CloudFrontConverter.getS3CloudFrontUrl(
                generateFolderPathFromSubPath(TICKET_TASK_BUCKET),
                getTicketTaskValuesFileKey(ticketTaskUuid));
    }
}
