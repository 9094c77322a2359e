/*
 * A javax.inject qualifier that tells apart injected bindings of the same type.
 */
package com.renvevex.lime.hlsdk.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

import kotlin.annotation.AnnotationRetention;

/**
 * Both Java and Kotlin retention are runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface AiInternalChat {
}
