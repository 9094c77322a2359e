/*
 * Exposes the internal smart-pins bindings by including InternalSmartPinsModule and adds no
 * bindings of its own.
 */
package com.renvevex.lime.smartpins.di;

@dagger.Module(includes = InternalSmartPinsModule.class)
public interface SmartPinsModule {
}
