/*
 * Implements the worker's Factory interface by forwarding create to
 * UpdateWorkspaceWorkboxesInfoWorker_Factory.get, so callers pass only the runtime Context and
 * WorkerParameters while the repository stays injected. Both static methods wrap one new instance
 * in an InstanceFactory, whose provider returns that same instance on every get.
 */
package com.renvevex.lime.worker.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class UpdateWorkspaceWorkboxesInfoWorker_Factory_Impl implements UpdateWorkspaceWorkboxesInfoWorker.Factory {
  private final UpdateWorkspaceWorkboxesInfoWorker_Factory delegateFactory;

  UpdateWorkspaceWorkboxesInfoWorker_Factory_Impl(
      UpdateWorkspaceWorkboxesInfoWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UpdateWorkspaceWorkboxesInfoWorker create(Context context, WorkerParameters workerParams) {
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<UpdateWorkspaceWorkboxesInfoWorker.Factory> create(
      UpdateWorkspaceWorkboxesInfoWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateWorkspaceWorkboxesInfoWorker_Factory_Impl(delegateFactory));
  }

  /**
   * Same body as the static create above; the two differ only in the Provider type they return.
   */
  public static dagger.internal.Provider<UpdateWorkspaceWorkboxesInfoWorker.Factory> createFactoryProvider(
      UpdateWorkspaceWorkboxesInfoWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateWorkspaceWorkboxesInfoWorker_Factory_Impl(delegateFactory));
  }
}
