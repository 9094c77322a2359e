package com.renvevex.lime.workbox.di;

/**
 * This is the module to install: including it brings in every binding from
 * InternalWorkboxModule and the WorkManager provision of WorkerModule.
 */
@dagger.Module(includes = {InternalWorkboxModule.class, WorkerModule.class})
public interface WorkboxModule {
}
