/*
 * Supplies the AwsCredentialsProvider binding by calling the static
 * SdkModule.getAwsCredentialsProvider, which takes no inputs. Because it has no inputs, one
 * stateless factory instance is shared through a lazily loaded holder class.
 */
package com.renvevex.lime.hlsdk.di;

import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.renvevex.lime.hlsdk.di.SdkScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_GetAwsCredentialsProviderFactory implements Factory<AwsCredentialsProvider> {
  @Override
  public AwsCredentialsProvider get() {
    return getAwsCredentialsProvider();
  }

  public static SdkModule_GetAwsCredentialsProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Throws NullPointerException if the module method returns null, so a missing provider fails at
  // lookup instead of later.
  public static AwsCredentialsProvider getAwsCredentialsProvider() {
    return Preconditions.checkNotNullFromProvides(SdkModule.getAwsCredentialsProvider());
  }

  public static final class InstanceHolder {
    public static final SdkModule_GetAwsCredentialsProviderFactory INSTANCE = new SdkModule_GetAwsCredentialsProviderFactory();
  }
}
