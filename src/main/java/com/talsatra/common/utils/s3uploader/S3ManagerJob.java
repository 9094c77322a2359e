/*
 * Base for network jobs that work with S3. Subclasses call createClient with session credentials,
 * which sets mAmazonClient, before using that client or getFileMetaData.
 */
package com.talsatra.common.utils.s3uploader;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.job.core.FBAsyncNetworkJob;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

public abstract class S3ManagerJob extends FBAsyncNetworkJob {

    protected Region mRegion;
    protected AmazonS3Client mAmazonClient;


    /**
     * The region is resolved once from the credentials and cached. While credentials are missing
     * it stays null and is looked up again on the next call.
     */
    private Region getRegion() {
        if (mRegion == null) {
            AwsCredentials awsCredentials = BaseTalsaTraApplication.getInstance().getHLApiProvider().getAwsCredentials();
            if (awsCredentials != null) {
                mRegion = RegionUtils.getRegion(awsCredentials.getS3Region());
            }
        }
        return mRegion;
    }

    protected void createClient(String accessKey, String secretAccessKey, String sessionToken) {
        BasicSessionCredentials basicSessionCredentials = new BasicSessionCredentials(accessKey,
                secretAccessKey, sessionToken);
        mAmazonClient = new AmazonS3Client(basicSessionCredentials, getRegion());
    }

    /**
     * The key is the organization folder for pathSuffix plus the file name, for example
     * "org/Ticket_tasks/values/" + "id.json". Call this only after createClient.
     */
    protected ObjectMetadata getFileMetaData(String bucketName, String pathSuffix, String fileNameToCheck) {
        ObjectMetadata properties = null;
        try {
            String filePath = S3Manager.generateFolderPathFromSubPath(pathSuffix) + fileNameToCheck;
            properties = mAmazonClient.getObjectMetadata(bucketName, filePath);
        } catch (Exception e) {
            // missing or inaccessible object: report no metadata
        }
        return properties;
    }
}
