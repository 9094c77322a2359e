/*
 * Declares storage for custom fields grouped under an int parent id: store a list for one parent,
 * read a parent's list back, or clear, which takes no parent id.
 */
package com.renvevex.lime.customfields.storage;

import com.renvevex.lime.customfields.data.BaseCustomField;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CustomFieldsHolder {

    /**
     * Follows the Kotlin coroutine convention: returns Unit or the suspension marker, and a
     * suspended call finishes through the continuation.
     */
    Object setCustomFields(int parentId, @NotNull List<? extends BaseCustomField> fields,
                           @NotNull Continuation<? super Unit> continuation);

    Object getCustomFields(int parentId, @NotNull Continuation<? super List<? extends BaseCustomField>> continuation);

    Object clear(@NotNull Continuation<? super Unit> continuation);
}
