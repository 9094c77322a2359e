package com.renvevex.libballyhooj.client.models

import android.net.Uri
import com.google.gson.annotations.SerializedName

class Oauth2(
    logoutUrl: String?,
    @SerializedName("provider") val provider: String?,
    accountUrl: String?,
) {
    /**
     * Both URLs are parsed into Uri objects once, when the instance is built.
     */
    @SerializedName("logout_url")
    val logoutUrl: Uri = Uri.parse(logoutUrl)

    @SerializedName("account_url")
    val accountUrl: Uri = Uri.parse(accountUrl)
}
