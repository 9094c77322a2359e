package com.renvevex.lime.workboxmessages.di;

/**
 * This is the module to install: including it brings in every binding from
 * InternalWorkboxMessagesModule.
 */
@dagger.Module(includes = InternalWorkboxMessagesModule.class)
public interface WorkboxMessagesModule {
}
