/*
 * Pairs a custom field with its value and display flags; every flag defaults to false, so items
 * start read-only.
 */
package com.renvevex.lime.fragments.workbox.details.customFields

import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue

data class CustomFieldListItem(
    val field: BaseCustomField,
    val value: BaseCustomFieldValue<*>,
    val editable: Boolean = false,
    val showErrorIfEmpty: Boolean = false,
    val showMandatoryLabel: Boolean = false
)
