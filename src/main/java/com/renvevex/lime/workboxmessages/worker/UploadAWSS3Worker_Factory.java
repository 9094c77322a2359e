/*
 * Builds UploadAWSS3Worker instances from a run-time Context and WorkerParameters plus three
 * injected dependencies: the messages repository, an AWS credentials provider and the workbox
 * client. The dependencies are held as providers and resolved only inside get, and
 * UploadAWSS3Worker_Factory_Impl exposes this class through the worker's Factory interface.
 */
package com.renvevex.lime.workboxmessages.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider;
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient;
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UploadAWSS3Worker_Factory {
  private final Provider<WorkboxMessagesRepository> messagesRepositoryProvider;

  // A Dagger provider of AwsCredentialsProvider, not the credentials provider itself; get calls
  // its get to obtain one for each worker.
  private final Provider<AwsCredentialsProvider> awsCredentialsProvider;

  private final Provider<HLWorkboxClient> workboxClientProvider;

  public UploadAWSS3Worker_Factory(Provider<WorkboxMessagesRepository> messagesRepositoryProvider,
      Provider<AwsCredentialsProvider> awsCredentialsProvider,
      Provider<HLWorkboxClient> workboxClientProvider) {
    this.messagesRepositoryProvider = messagesRepositoryProvider;
    this.awsCredentialsProvider = awsCredentialsProvider;
    this.workboxClientProvider = workboxClientProvider;
  }

  // The three providers are queried in constructor-parameter order on each call, and their results
  // are passed positionally to newInstance.
  public UploadAWSS3Worker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, messagesRepositoryProvider.get(), awsCredentialsProvider.get(), workboxClientProvider.get());
  }

  public static UploadAWSS3Worker_Factory create(
      Provider<WorkboxMessagesRepository> messagesRepositoryProvider,
      Provider<AwsCredentialsProvider> awsCredentialsProvider,
      Provider<HLWorkboxClient> workboxClientProvider) {
    return new UploadAWSS3Worker_Factory(messagesRepositoryProvider, awsCredentialsProvider, workboxClientProvider);
  }

  // Parameter order here must match the UploadAWSS3Worker constructor, since the arguments are
  // passed straight through.
  public static UploadAWSS3Worker newInstance(Context appContext, WorkerParameters workerParams,
      WorkboxMessagesRepository messagesRepository, AwsCredentialsProvider awsCredentialsProvider,
      HLWorkboxClient workboxClient) {
    return new UploadAWSS3Worker(appContext, workerParams, messagesRepository, awsCredentialsProvider, workboxClient);
  }
}
