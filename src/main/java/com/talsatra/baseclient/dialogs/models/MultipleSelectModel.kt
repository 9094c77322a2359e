/*
 * Immutable parcelable pair of an integer id and a display name.
 */
package com.talsatra.baseclient.dialogs.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MultipleSelectModel(val id: Int, val name: String) : Parcelable
