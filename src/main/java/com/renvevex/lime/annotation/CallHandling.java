package com.renvevex.lime.annotation;

import com.renvevex.lime.services.CallHandlingServiceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity that chooses how incoming session events are handled while it is resumed
 * (LimeApp reads it from the current activity). Activities without it get the default handling.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CallHandling {
    CallHandlingServiceType service();
}
