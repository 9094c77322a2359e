/*
 * Supplies an anonymous display name by passing the resulting string to a caller-given callback.
 */
package com.renvevex.lime.controllers.contracts;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface AnonymousNameProvider {
    void requestAnonymousDisplayName(@NotNull Function1<? super String, Unit> callback);
}
