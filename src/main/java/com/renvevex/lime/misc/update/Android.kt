/*
 * Gson model mapping the JSON keys apk, realware and vuzix each to a VersionDetail.
 */
package com.renvevex.lime.misc.update

import com.google.gson.annotations.SerializedName

data class Android(val apk: VersionDetail, @SerializedName("realware") val realWare: VersionDetail, @SerializedName("vuzix") val vuzix: VersionDetail) {
}
