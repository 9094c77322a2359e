package com.renvevex.lime.hlsdk.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

import kotlin.annotation.AnnotationRetention;

/**
 * Qualifies the bindings that belong to the AiChat channel.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
public @interface AiChat {
}
