/*
 * Dagger-generated factory for MediaCache that keeps providers for a Context, AWS credentials and
 * an OkHttpClient. get() reads all three providers and passes their values to newInstance, which
 * calls the MediaCache constructor. The scope metadata records that the binding belongs to
 * AppScope. Reusing one instance within that scope is the component's job, because get() here
 * constructs a new MediaCache each time it runs.
 */
package com.renvevex.lime.fragments.workbox.media;

import android.content.Context;

import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.AppScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MediaCache_Factory implements Factory<MediaCache> {
  private final Provider<Context> contextProvider;

  private final Provider<AwsCredentialsProvider> awsCredentialsProvider;

  private final Provider<OkHttpClient> customHttpClientProvider;

  public MediaCache_Factory(Provider<Context> contextProvider,
      Provider<AwsCredentialsProvider> awsCredentialsProvider,
      Provider<OkHttpClient> customHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.awsCredentialsProvider = awsCredentialsProvider;
    this.customHttpClientProvider = customHttpClientProvider;
  }

  @Override
  public MediaCache get() {
    // The values are passed in context, credentials, HTTP client order, the same order newInstance
    // and the MediaCache constructor use.
    return newInstance(contextProvider.get(), awsCredentialsProvider.get(), customHttpClientProvider.get());
  }

  public static MediaCache_Factory create(Provider<Context> contextProvider,
      Provider<AwsCredentialsProvider> awsCredentialsProvider,
      Provider<OkHttpClient> customHttpClientProvider) {
    return new MediaCache_Factory(contextProvider, awsCredentialsProvider, customHttpClientProvider);
  }

  public static MediaCache newInstance(Context context,
      AwsCredentialsProvider awsCredentialsProvider, OkHttpClient customHttpClient) {
    return new MediaCache(context, awsCredentialsProvider, customHttpClient);
  }
}
