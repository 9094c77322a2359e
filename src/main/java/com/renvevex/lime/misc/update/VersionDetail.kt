/*
 * One version entry; a null version_code makes the update check do nothing.
 */
package com.renvevex.lime.misc.update

import com.google.gson.annotations.SerializedName

data class VersionDetail(
    @SerializedName("current_version")
    val currentVersion: String,
    @SerializedName("version_code")
    val versionCode: Int?
)
