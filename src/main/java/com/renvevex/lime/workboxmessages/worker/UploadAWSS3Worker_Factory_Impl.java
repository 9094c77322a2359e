/*
 * Adapts UploadAWSS3Worker_Factory to UploadAWSS3Worker.Factory, so callers pass only Context and
 * WorkerParameters while the delegate supplies the repository, credentials provider and client.
 */
package com.renvevex.lime.workboxmessages.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class UploadAWSS3Worker_Factory_Impl implements UploadAWSS3Worker.Factory {
  private final UploadAWSS3Worker_Factory delegateFactory;

  public UploadAWSS3Worker_Factory_Impl(UploadAWSS3Worker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UploadAWSS3Worker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Both static helpers wrap a new adapter in InstanceFactory, whose provider then always returns
   * that adapter; they differ only in the Provider interface they return.
   */
  public static javax.inject.Provider<UploadAWSS3Worker.Factory> create(UploadAWSS3Worker_Factory delegateFactory) {
    return InstanceFactory.create(new UploadAWSS3Worker_Factory_Impl(delegateFactory));
  }

  public static Provider<UploadAWSS3Worker.Factory> createFactoryProvider(
      UploadAWSS3Worker_Factory delegateFactory) {
    return InstanceFactory.create(new UploadAWSS3Worker_Factory_Impl(delegateFactory));
  }
}
