/*
 * Single-method callback that receives a custom field value after it changes; the argument is
 * annotated as never null.
 */
package com.renvevex.lime.fragments.workbox.details.customFields;

import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue;

import org.jetbrains.annotations.NotNull;

public interface OnCustomFieldValueChangedListener {

    void onValueChanged(@NotNull BaseCustomFieldValue<?> customFieldValue);

}
